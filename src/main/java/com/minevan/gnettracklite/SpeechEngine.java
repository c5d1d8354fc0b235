/*
 * Speaks app events aloud through Android TextToSpeech. The constructor starts the engine, and its
 * setup completes asynchronously. On success the listener applies the pitch and speech rate from
 * MainActivity; on failure it sets tts to null. announceEvent turns an event name into a phrase
 * from MainActivity, adds the SIM slot and value, and passes the result to speak, which replaces
 * anything still being spoken.
 */
package com.minevan.gnettracklite;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;

public class SpeechEngine {

    public Context context;
    MainActivity mainActivity;

    private TextToSpeech tts;
    boolean muted = false;



    public SpeechEngine(Context context) {

        this.context = context;

        // The context must be a MainActivity. This cast sits outside the try, so any other context
        // makes the constructor throw.
        mainActivity = (MainActivity) context;

        try {
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        applyVoiceSettings(MainActivity.pitch, MainActivity.speechRate);
                    } else {
                        tts = null;
                    }
                }
            });
        } catch (Exception e) {

        }
    }
    void applyVoiceSettings(float pitch,float speechRate){
        try {
            if (tts != null)
            {tts.setPitch(pitch);
                tts.setSpeechRate(speechRate);
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the engine failed to start, tts is null, and the exception that results is caught, so
     * nothing is spoken. Every utterance uses the same ID "1".
     */
    void speak(String say) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "1");

            tts.speak(say, TextToSpeech.QUEUE_FLUSH, params);
        } catch (Exception e) {

        }
    }


    /**
     * Unknown event names leave say empty, so nothing is spoken. Example: event "HANDOVER DATA"
     * with simSlot 2 and value "-95" gives "SIM 2. " followed by the handover data phrase and "
     * -95". A simSlot of 0 drops the prefix. A null value throws inside the try, and the
     * announcement is skipped.
     */
    void announceEvent(String event, int simSlot, String value) {

        String say = "";
        String valueSuffix = "";

        try {


            if (event.equals("LOG START")) {
                say = MainActivity.logStart;
            } else
            if (event.equals("LOG PAUSE")) {
                say = MainActivity.logPause;
            } else
            if (event.equals("LOG RESUME")) {
                say = MainActivity.logResume;
            } else
            if (event.equals("LOG END")) {
                say = MainActivity.logEnd;
            } else
            if (event.equals("IRAT HANDOVER VOICE")) {
                say = MainActivity.iratHandoverVoice;
            } else
            if (event.equals("HANDOVER VOICE")) {
                say = MainActivity.handoverVoice;
            } else
            if (event.equals("HANDOVER DATA")) {
                say = MainActivity.handoverData;
            } else
            if (event.equals("IRAT HANDOVER DATA")) {
                say = MainActivity.iratHandoverData;
            } else
            if (event.equals("CELL RESELECTION")) {
                say = MainActivity.cellReselection;
            } else
            if (event.equals("IRAT CELL RESELECTION")) {
                say = MainActivity.iratCellReselection;
            } else
            if (event.equals("HIGH AVERAGE SPEED")) {
                say = MainActivity.highAverageSpeed;
            }

            if (!say.equals("")) {
                if (!value.equals("")) {
                    valueSuffix = " " + value;
                }

                if(simSlot!=0) {
                    say = "SIM "+String.valueOf(simSlot)+". "+say + valueSuffix;
                }else{
                    say = say + valueSuffix;
                }

                speak(say);
            }

        } catch (Exception e) {
        }

    }

}
