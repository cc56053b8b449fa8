/*
 * Lists speech settings rows of three kinds. Type 2 rows sum up the current language or voice,
 * type 0 rows are language options and type 1 rows are voice options. The current choices are read
 * from SharedPreferences under showSetting1 and showSetting2, defaulting to Mandarin and XIAO_YAN;
 * both setData and init read them. init also builds lanVoiceMap, which maps each language to its
 * voices. setData must run before the list asks for rows, since getCount reads data directly.
 */
package com.branoro.ai.b2b.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.ai.b2b.R;
import com.branoro.ai.b2b.utilitys.SharedPreferencesUtils;
import com.branoro.msmart.iot.voice.openapi.mode.LanguageEnum;
import com.branoro.msmart.iot.voice.openapi.mode.VoiceTypeEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class LanVoiceAdapter extends BaseAdapter{

	private List<LanguageVoiceEntity>  data ;
	private LayoutInflater inflater;
	private String languageKey;
	private String voiceKey;
	private Context ctx;
	
	/**
	 * LinkedHashMap keeps insertion order, so the languages are iterated as Mandarin, Cantonese,
	 * Henanese. Lookups use the key objects taken from keySet.
	 */
	private LinkedHashMap<LanguageVoiceEntity, List<LanguageVoiceEntity>> lanVoiceMap;
	
	public LanVoiceAdapter(Context ctx)
	{
		this.ctx = ctx;
		inflater = LayoutInflater.from(ctx);
	}
	
	public  void setData(List<LanguageVoiceEntity> data)
	{
		// Preferences are read again on every setData, so a choice saved since the last call shows
		// up on the next bind.
		languageKey = (String) SharedPreferencesUtils.getParam(this.ctx,"showSetting1",LanguageEnum.LANGUAGE_MANDARIN.name());
		voiceKey = (String) SharedPreferencesUtils.getParam(this.ctx,"showSetting2",VoiceTypeEnum.XIAO_YAN.name());
		this.data = data;
	}
	
	
	
	@Override
	public int getCount() 
	{
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		final LanguageVoiceEntity obj = (LanguageVoiceEntity) getItem(position);
		// A new row is inflated on every call; convertView is not reused.
		convertView = inflater.inflate(R.layout.item_record_setting, null);
		TextView name = (TextView) convertView.findViewById(R.id.record_setting_name);
		TextView val = (TextView) convertView.findViewById(R.id.record_setting_val);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.record_setting_arrow);
		name.setText(obj.name.toString());
		// Type 2 rows are summaries. The key showSetting1 shows the chosen language's name, and
		// showSetting2 shows the chosen voice under that language.
		if(obj.type == 2)
		{
			// lanVoiceMap is built only by init(), which must run before a type 2 row is bound. If
			// no language key equals languageKey, the value text stays as inflated.
			if(obj.key.equals("showSetting1"))
			{
				Set<LanguageVoiceEntity> _set = lanVoiceMap.keySet();
				for(LanguageVoiceEntity o : _set)
				{
					if(o.key.equals(languageKey))
					{
						val.setText(o.name);
						break;
					}
				}
			}else if(obj.key.equals("showSetting2"))
			{
				LanguageVoiceEntity l = new LanguageVoiceEntity(languageKey,null,0);
				Set<LanguageVoiceEntity> _set = lanVoiceMap.keySet();
				List<LanguageVoiceEntity> subData = null;
				for(LanguageVoiceEntity o : _set)
				{
					
					// Picks the voice list of the chosen language. With one voice, its name is
					// shown and the arrow hidden. With several, the arrow shows and the entry
					// matching voiceKey is named; no match leaves the text as inflated.
					if(o.key.equals(languageKey) && o.type==0)
					{
						subData = lanVoiceMap.get(o);
						break;
					}
				}
				
				if(subData!=null && !subData.isEmpty())
				{
					if(subData.size() == 1)
					{
						val.setText(subData.get(0).name);
						arrow.setVisibility(View.INVISIBLE);
					}else
					{
						arrow.setVisibility(View.VISIBLE);
						for(LanguageVoiceEntity o : subData)
						{
							if(o.key.equals(voiceKey))
							{
								val.setText(o.name);
								break;
							}
						}
					}
				}
			}

		}else if (obj.type==0 || obj.type==1)	
		{
			// For option rows the value text is hidden and the arrow image is reused as the
			// selection mark.
			name.setText(obj.name);
			val.setVisibility(View.INVISIBLE);
			String key;
			if(obj.type==0)
			{
				key = languageKey;
			}else
			{
				key = voiceKey;
			}
			
			// Language rows are compared with languageKey and voice rows with voiceKey. For
			// example, a type 0 row keyed LANGUAGE_MANDARIN gets the selected icon while
			// languageKey is LANGUAGE_MANDARIN.
			if(key.equals(obj.key))
			{
				arrow.setImageResource(R.drawable.icon_setting_selected);
			}else
			{
				arrow.setImageResource(R.drawable.icon_setting_normal);
			}

		}

		return convertView;
	}
	
	/**
	 * Languages are built with type 0 and voices with type 1, matching the getView branches.
	 * Mandarin has four voices, while Cantonese and Henanese have one each, so the voice summary
	 * hides its arrow for those two.
	 */
	public void init()
	{
		languageKey = (String) SharedPreferencesUtils.getParam(this.ctx,"showSetting1",LanguageEnum.LANGUAGE_MANDARIN.name());
		voiceKey = (String) SharedPreferencesUtils.getParam(this.ctx,"showSetting2",VoiceTypeEnum.XIAO_YAN.name());
		lanVoiceMap = new LinkedHashMap<LanguageVoiceEntity, List<LanguageVoiceEntity>>();
		List<LanguageVoiceEntity> mandarinVoices = new ArrayList<LanguageVoiceEntity>();
		mandarinVoices.add(new LanguageVoiceEntity(VoiceTypeEnum.XIAO_YAN.name(),ctx.getResources().getString(R.string.speek_setting_xiaoyan),1));
		mandarinVoices.add(new LanguageVoiceEntity(VoiceTypeEnum.XIAO_YU.name(),ctx.getResources().getString(R.string.speek_setting_xiaoyu),1));
		mandarinVoices.add(new LanguageVoiceEntity(VoiceTypeEnum.VINN.name(),ctx.getResources().getString(R.string.speek_setting_vinn),1));
		mandarinVoices.add(new LanguageVoiceEntity(VoiceTypeEnum.VIXX.name(),ctx.getResources().getString(R.string.speek_setting_vixx),1));
		
		List<LanguageVoiceEntity> cantoneseVoices = new ArrayList<LanguageVoiceEntity>();
		cantoneseVoices.add(new LanguageVoiceEntity(VoiceTypeEnum.VIXM.name(),ctx.getResources().getString(R.string.speek_setting_xiaoyan),1));
		
		List<LanguageVoiceEntity> henaneseVoices = new ArrayList<LanguageVoiceEntity>();
		henaneseVoices.add(new LanguageVoiceEntity(VoiceTypeEnum.VIXK.name(),ctx.getResources().getString(R.string.speek_setting_xiaoyu),1));
		
		lanVoiceMap.put(new LanguageVoiceEntity(LanguageEnum.LANGUAGE_MANDARIN.name(),ctx.getResources().getString(R.string.speek_setting_mandarin),0), mandarinVoices);
		lanVoiceMap.put(new LanguageVoiceEntity(LanguageEnum.LANGUAGE_CANTONESE.name(),ctx.getResources().getString(R.string.speek_setting_cantonese),0), cantoneseVoices);
		lanVoiceMap.put(new LanguageVoiceEntity(LanguageEnum.LANGUAGE_HENANESE.name(),ctx.getResources().getString(R.string.speek_setting_henanese),0), henaneseVoices);
	
	}
	
	/**
	 * This returns the adapter's own map, which stays null until init has run.
	 */
	public LinkedHashMap<LanguageVoiceEntity, List<LanguageVoiceEntity>> getLanVoiceMap() {
		return lanVoiceMap;
	}


}
