/*
 * Runs one interactive screen that plays sound clips in layers and spins an image as four buttons
 * are pressed in order, with a banner ad loaded on start. onCreate builds eight MediaPlayer
 * instances and starts an intro clip. When the intro ends, a looping clip takes over. onCreate
 * also registers listeners on b1 to b4, which share the float flags and the players as a small
 * state machine. b4 opens Main4Activity and releases the players, after which the other buttons
 * return early. Coming back triggers onRestart, which rebuilds the screen, and onDestroy releases
 * all eight players.
 */
package melvovik.nydev.com.zikudrives;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class Main3Activity extends AppCompatActivity {

    private AdView mAdView;

    /**
     * Reassigned on every b1 or b2 press that takes a branch, with a freshly loaded rotation, so
     * only the latest animation is referenced.
     */
    Animation anim;

    Button b1,b2,b3,b4;
    ImageView object;
    /**
     * Used as on/off flags and compared only against 1. All start at 0 except topReady, which
     * onCreate sets to 1. The presses run in this order: b1 sets spinHenshinReady, b2 turns it
     * into finishTimeReady, b3 sets topAgainReady, b1 turns it into spinTimeReady, and b2 clears
     * spinTimeReady. b4 sets playersReleased once it has released the players, and b1, b2 and b3
     * then do nothing.
     */
    float playersReleased,topReady,finishTimeReady,topAgainReady,spinTimeReady,spinHenshinReady;

    /**
     * mp1 is the intro and mp2 the loop that follows it. mp3 to mp5 serve b1 and b2, and mp6 to
     * mp8 serve b3 and the loop after mp6. All are created in onCreate, before any click can reach
     * them.
     */
    private MediaPlayer mp1,mp2,mp3,mp4,mp5,mp6,mp7,mp8;

    /**
     * The empty body replaces the default back handling, so pressing back neither finishes this
     * screen nor returns to the previous one.
     */
    public void onBackPressed() {

    }

    /**
     * Has an empty body. Both completion listeners call it just before starting their looping
     * clip, so code placed here runs at each of those hand-overs.
     */
    private void performOnEnd() {
    }

    /**
     * On API 11 and later, recreate() rebuilds this instance in place. Older versions finish the
     * activity and relaunch its own intent instead. Either way a new onCreate runs with fresh
     * players and flags reset.
     */
    public static void restartActivity(Activity act){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            act.recreate();
        } else {
            act.finish();
            act.startActivity(act.getIntent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        // One banner request is made before the audio is set up. loadAd fetches in the background,
        // so the players below are not held up.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //For Looping the Music
        mp1 = MediaPlayer.create(Main3Activity.this, R.raw.capsuleplugin);
        // Routes mp1 and mp2 to the music stream, so the device's media volume controls them.
        mp1.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp2 = MediaPlayer.create(Main3Activity.this, R.raw.henshinloading);
        mp2.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // When mp1 ends, mp2 is rewound and started with looping on. It then repeats until b2's
        // first branch pauses it. If no button is pressed, it loops indefinitely.
        mp1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                performOnEnd();
                mp2.seekTo(0);
                mp2.start();
                mp2.setLooping(true);
            }
        });

        // The intro starts as soon as the screen is created, before any button is pressed.
        mp1.start();

        //Button Click Sound
        topReady = 1;

        mp3 = MediaPlayer.create(Main3Activity.this, R.raw.topbuttonclick);
        findViewById(R.id.b1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once b4 has released the players, this returns at once so no released player is
                // started.
                if (playersReleased == 1) return;

                // This is the first press. It arms b2, and it runs only once because topReady is
                // never set back to 1.
                if(topReady == 1){
                    ImageView object = findViewById(R.id.object);
                    anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate2);
                    object.startAnimation(anim);
                    mp3.start();

                    spinHenshinReady = 1;
                    topReady = 0;

                } else if (topAgainReady == 1){
                    ImageView object = findViewById(R.id.object);
                    anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate2);
                    object.startAnimation(anim);
                    mp3.start();

                    spinTimeReady = 1;
                    topAgainReady = 0;
                }

            }
        });

        // mp6 and mp8 exist before b3's listener can fire. mp6's completion listener is set anew
        // on each qualifying b3 press, replacing the earlier one.
        mp7 = MediaPlayer.create(Main3Activity.this, R.raw.capsuleclick);
        mp6 = MediaPlayer.create(Main3Activity.this, R.raw.finishtime);
        mp8 = MediaPlayer.create(Main3Activity.this, R.raw.finishtimeloading);

        findViewById(R.id.b3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playersReleased == 1) return;

                // finishTimeReady is never cleared. Before b2's first branch has run, b3 only plays
                // mp7. After that, every b3 press replays mp6 and sets topAgainReady again.
                if(finishTimeReady == 1) {
                    mp6.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            performOnEnd();
                            mp8.seekTo(0);
                            mp8.start();
                            mp8.setLooping(true);
                        }
                    });
                    mp6.start();

                    topAgainReady = 1;
                } else {
                    // Until b2's first branch has set finishTimeReady, b3 gives only this click
                    // sound.
                    mp7.start();
                }

            }
        });


        mp4 = MediaPlayer.create(Main3Activity.this, R.raw.spinhenshincomplete);
        mp5 = MediaPlayer.create(Main3Activity.this, R.raw.spintimebreak);

        findViewById(R.id.b2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (playersReleased == 1) return;
                // Needs b1's first press. It pauses the looping mp2 so mp4 plays alone, and swaps
                // the image background. It then moves the state from spinHenshinReady to
                // finishTimeReady, which unlocks b3.
                if(spinHenshinReady == 1){
                    ImageView object = findViewById(R.id.object);
                    anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate3);
                    object.startAnimation(anim);
                    // Pause is requested only from a playing player. Any exception is printed and
                    // the press carries on to mp4.
                    if (mp2.isPlaying()){
                        try
                        {
                            mp2.pause();
                        }

                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    mp4.start();

                    object.setBackgroundResource(R.drawable.zio_driver_with_capsule_2018_plain);

                    spinHenshinReady = 0;
                    finishTimeReady = 1;

                } else if (spinTimeReady == 1){

                    ImageView object = findViewById(R.id.object);
                    anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate3);
                    object.startAnimation(anim);
                    if (mp8.isPlaying()){
                        try
                        {
                            mp8.pause();
                        }

                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    mp5.start();

                    spinTimeReady = 0;
                }

            }
        });

        findViewById(R.id.b4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Main4Activity is launched first, then the players are released in the same
                // click. playersReleased is set last, which turns b1, b2 and b3 into no-ops.
                openMain4Activity();

                mp1.release();
                mp2.release();
                mp3.release();
                mp4.release();
                mp5.release();
                mp6.release();
                mp7.release();
                mp8.release();
                playersReleased = 1;

            }
        });

    }

    /**
     * Coming back after b4 starts the screen again, with new players.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a return after b4 rebuilds the screen. Coming back from anywhere else keeps the
        // current players and flags.
        if (playersReleased == 1) {
            restartActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mp1.release();
        mp2.release();
        mp3.release();
        mp4.release();
        mp5.release();
        mp6.release();
        mp7.release();
        mp8.release();
    }

    /**
     * Starts Main4Activity on top without finishing this one. That is why onRestart runs when the
     * user comes back.
     */
    public void openMain4Activity(){
        Intent intent = new Intent(this, Main4Activity.class);
        startActivity(intent);
    }
}
