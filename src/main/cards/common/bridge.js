/*
 * 卡片、控制面板与 app 之间的桥。
 * 页面 -> app：在隐藏的 iframe 里打开 iosbridge://<命令>?<JSON>，app 的 WebView 截下这个地址。
 * app -> 页面：app 执行 javascript:mdSmartios.bridge.<函数>(...)。
 */
var mdSmartios = window.mdSmartios || {};
mdSmartios.bridge = (function () {
    var callbacks = {};
    var nextId = 500;
    var frame = null;

    function go(cmd, params) {
        var url = 'iosbridge://' + cmd + '?' + encodeURIComponent(JSON.stringify(params || {}));
        if (!frame) {
            frame = document.createElement('iframe');
            frame.style.display = 'none';
            document.body.appendChild(frame);
        }
        frame.src = url;
    }

    return {
        go: go,
        retObjcValue: 0,
        /** 家电主动上报的状态（字节数组） */
        onState: null,
        onTitle: null,
        /** 把一帧（十进制字节数组）发给家电，reply(字节数组, 错误码) 收到回复 */
        send: function (bytes, reply) {
            var id = ++nextId;
            callbacks[id] = reply;
            go('startCmdProcess', {cammandId: id, messageBody: bytes});
        },
        callbackFunction: function (id, json) {
            var msg = JSON.parse(json);
            var f = callbacks[id];
            delete callbacks[id];
            if (f) {
                f(msg.messageBody, msg.errCode || 0);
            }
        },
        recieveMessage: function (json) {
            if (this.onState) {
                this.onState(JSON.parse(json).messageBody);
            }
        },
        setCardTitle: function (json) {
            if (this.onTitle) {
                this.onTitle(JSON.parse(json).messageBody);
            }
        },
        setAndroidGoBack: function () {
            go('goBack', {});
        }
    };
})();

/*
 * 空调帧，与 msmartssk 的 MideaAirConditionerState 同一格式：
 * [0]=0xAA [1]=长度(10+数据长) [2]=0xAC [3..8]=0 [9]=消息类型(0x02 控制, 0x03 查询) [10..31]=数据 [32]=校验
 * 控制数据：[0]=0x40 [1]=0x42|开关 [2]=模式(高 3 位)|(温度-16) [3]=风速 [7]=0x30
 */
var acFrame = {
    MODES: {32: '自动', 64: '制冷', 96: '除湿', 128: '制热', 160: '送风'},
    frame: function (type, body) {
        while (body.length < 22) {
            body.push(0);
        }
        var f = [170, 10 + body.length, 172, 0, 0, 0, 0, 0, 0, type].concat(body);
        var sum = 0;
        for (var i = 1; i < f.length; i++) {
            sum += f[i];
        }
        f.push((~sum + 1) & 255);
        return f;
    },
    query: function () {
        return this.frame(3, [65, 129, 0, 255]);
    },
    control: function (power, mode, temp) {
        return this.frame(2, [64, 66 | power, (mode & 224) | ((temp - 16) & 15), 102, 0, 0, 0, 48]);
    },
    /** 家电回复的状态；回复里没有控制数据时按关机看 */
    read: function (f) {
        if (!f || f.length < 13 || f[10] !== 64) {
            return {power: 0, mode: 64, temp: 26};
        }
        return {power: f[11] & 1, mode: f[12] & 224, temp: (f[12] & 15) + 16};
    }
};
