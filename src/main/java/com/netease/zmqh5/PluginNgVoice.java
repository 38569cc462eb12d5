package com.netease.zmqh5;

import android.app.Activity;

import com.netease.ngvoice.NgVoiceSdk;

/**
 * Hands the game's voice commands to the voice SDK; its answers go to the game as
 * "onNgVoiceRecord" (record commands) and "onNgVoice" (other voice commands).
 */
public class PluginNgVoice extends Plugin {
    private NgVoiceSdk sdk;

    public PluginNgVoice() {
        super("NgVoice");
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        sdk = new NgVoiceSdk(new NgVoiceSdk.Listener() {
            @Override
            public void onRecordAnswer(String json) {
                sendToJS("onNgVoiceRecord", json);
            }

            @Override
            public void onVoiceAnswer(String json) {
                sendToJS("onNgVoice", json);
            }
        });
    }

    public void doRecordCmd(String cmd) {
        sdk.recordCmd(cmd);
    }

    public void doVoiceCmd(String cmd, String params) {
        sdk.voiceCmd(cmd, params);
    }
}
