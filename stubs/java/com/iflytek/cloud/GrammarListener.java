// Stand-in for iFlytek MSC's grammar build callback; error null = ok.
package com.iflytek.cloud;

public interface GrammarListener {
    void onBuildFinish(String grammarId, SpeechError error);
}
