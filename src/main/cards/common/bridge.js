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
 * 空调帧：[0]=0xAA [1]=长度 [2]=0xAC [3..8]=0 [9]=消息类型(0x02 控制, 0x03 查询)
 * [10]=开关(1 开, 0 关) [11]=模式 [12]=设定温度
 */
var acFrame = {
    MODES: {1: '自动', 2: '制冷', 3: '除湿', 4: '制热', 5: '送风'},
    query: function () {
        return [170, 12, 172, 0, 0, 0, 0, 0, 0, 3, 0, 0, 0];
    },
    control: function (power, mode, temp) {
        return [170, 12, 172, 0, 0, 0, 0, 0, 0, 2, power, mode, temp];
    },
    read: function (bytes) {
        return {power: bytes[10] || 0, mode: bytes[11] || 2, temp: bytes[12] || 26};
    }
};
