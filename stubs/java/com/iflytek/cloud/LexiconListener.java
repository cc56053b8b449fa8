// Stand-in for iFlytek MSC's user-word (lexicon) upload callback; error null = ok.
package com.iflytek.cloud;

public interface LexiconListener {
    void onLexiconUpdated(String lexiconId, SpeechError error);
}
