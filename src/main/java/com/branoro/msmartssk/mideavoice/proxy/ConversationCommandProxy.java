/*
 * Answers small-talk commands from the ifly recognizer with a canned Chinese reply. handleCommand
 * accepts only commands whose domain is "common", copies recognition metadata into a result map
 * and adds a reply picked by getAnswerText from the command's "word" value. The map goes to the
 * listener and 20000 is returned; any other command yields 20001 with no callback.
 */
package com.branoro.msmartssk.mideavoice.proxy;

import com.branoro.msmartssk.common.listener.MsmartRecognizerListener;
import com.branoro.msmartssk.mideavoice.utility.TextCorrectProcess;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ConversationCommandProxy {

	private String[] helloTextArr = { "您好，有什么可以帮您？" ,
									  "在呢，想我了吗？"
	};
	private String[] shitTextArr = { "不要。",
									 "这样不太礼貌吧。",
									 "消消气吧。"
	};
	private String[] stupidTextArr = { "这样不太好吧",
									   "人品好的人，就是怎么被骂都不会生气。"
	};
	private String[] gassWhatTextArr = { "你觉得呢？？",
									     "你猜"				,
									     "我知道你在想什么。。",
									     "还行。",
									     "嘿嘿"
	};
	private String[] goodByeTextArr = { "好,下次见",
										"再见",
										"拜拜",
										"See You。",
										"好，我会想你的。"
	};
	private String[] whoTextArr = { "我是机器人",
									"您可以叫我小美",
									"你猜？",
									"您觉得呢。"};
	private String[] loveYouTextArr = { "我也爱你",
										"我也喜欢你",
										"真的假的？",
										"机器人不喜欢甜言蜜语。"
	};
	
	private String[] defaultTextArr = { "不好意思，我没听懂您的意思。",
										"我貌似没有听懂您说什么。"
	};
	
	/**
	 * Reply codes 20000 to 20006 select the themed arrays; any other code, including 0, selects
	 * the default array. One entry of the chosen array is returned at random.
	 */
	private String getAnswerText(int operand) {
		
		String[] answer = null;
		switch( operand )
		{
		case 20000 :{ answer = helloTextArr;	} break;
		case 20001 : { answer = goodByeTextArr;} break;
		case 20002 : { answer = shitTextArr;} break;
		case 20003 : { answer = stupidTextArr;} break;
		case 20004 : { answer = gassWhatTextArr;} break;
		case 20005 : { answer = loveYouTextArr;} break;
		case 20006 : { answer = whoTextArr;} break;
		default: { answer = defaultTextArr;}
		}
		
		// 随机选取一条回复，上限逐次缩小直到落在数组范围内
		int random = 50;
		// Each pass draws below the previous draw, so the bound shrinks until the value fits the
		// array. Example with the two-entry hello array: 50 may give 37, then 1, which is kept. A
		// draw of 0 always fits, so nextInt never receives a bound of 0.
		do 
		{ 
			random = new Random().nextInt(random);
		} while(random > answer.length - 1);
		
		return answer[random];
	}
	
	public int handleCommand(com.branoro.msmartssk.mideavoice.ifly.Command command, MsmartRecognizerListener listener) {
		
		int errorCode = 20001;
		
		// 闲聊命令
		if(command == null || !"common".equals(command.getDomain())) {
			
			return errorCode;
		}
		
		Map<String,Object> returnMap = new HashMap<String,Object>();
				
		// 添加闲聊命令中操作指令
		returnMap.put("resultJson",command.getResultJson());
		returnMap.put("recognitionTimeCost",String.valueOf(command.getTimeCost()));
		returnMap.put("asrScore",command.getScore());
		returnMap.put("plainText", TextCorrectProcess.correctPlainText(command.getPlainText()));
		returnMap.put("domain", "common");
		returnMap.put("dataType", "text");
		// A missing "word" value falls back to 0, which matches no listed code and so gives a
		// default reply.
		returnMap.put("data", getAnswerText(command.getValue().getInt("word", 0)));
		// With no listener the reply is built but dropped, and 20000 is still returned.
		if (listener != null) {
			listener.onRecognizerResult(returnMap);
		}
		
		return 20000;

	}
}
