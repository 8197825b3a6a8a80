/*
 * Runs the same Robolectric checks against both button screens, Main3Activity and Main6Activity,
 * with each parameter row supplying the screen class, its restart method, and the sound and
 * picture resources that differ between them. Before each test, startScreen sets a fake one-second
 * length for every sound and records each MediaPlayer created. It then checks that exactly these
 * two screens are launcher entries and starts the screen under test from its launcher intent.
 * Tests press buttons by id and read player states back through player(). finishSounds advances
 * the main looper past one second so that completion callbacks fire.
 */
package melvovik.nydev.com.zikudrives;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Runs each job of the two screens, started as the host starts them: through their launcher entries. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The first element of each row is only the display name; the other seven fill the constructor
     * in order: class, restart, then the loading, finishLoop, spin, time and picture resources.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        // Typed as Consumer<Activity> so the restart test can call either screen's restartActivity
        // through one field.
        Consumer<Activity> restart3 = Main3Activity::restartActivity;
        Consumer<Activity> restart6 = Main6Activity::restartActivity;
        return Arrays.asList(
                new Object[] {Main3Activity.class.getSimpleName(), Main3Activity.class, restart3,
                        R.raw.henshinloading, R.raw.finishtimeloading, R.raw.spinhenshincomplete,
                        R.raw.spintimebreak, R.drawable.zio_driver_with_capsule_2018_plain},
                new Object[] {Main6Activity.class.getSimpleName(), Main6Activity.class, restart6,
                        R.raw.geizloadinghenshin, R.raw.geizfinishtimeloading, R.raw.geizspinhenshin,
                        R.raw.geizspintimeburst, R.drawable.geiz_driver_2068_plain});
    }

    private final Class<? extends Activity> screen;
    private final Consumer<Activity> restart;
    /**
     * Raw sound ids for the loop after start, the loop after b3, the sound b2 starts first, and
     * the sound b2 starts after the b3 sequence, plus the drawable that b2 shows.
     */
    private final int loading, finishLoop, spin, time, picture;
    /**
     * Filled by the create listener in creation order, and shared by every lookup in the test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public ScreensTest(String name, Class<? extends Activity> screen, Consumer<Activity> restart,
                       int loading, int finishLoop, int spin, int time, int picture) {
        this.screen = screen;
        this.restart = restart;
        this.loading = loading;
        this.finishLoop = finishLoop;
        this.spin = spin;
        this.time = time;
        this.picture = picture;
    }

    @Before
    public void startScreen() {
        // The host's fake decoder: every sound lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Set before setup() so that players created while the screen starts are recorded too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        Set<String> entries = new HashSet<>();
        Intent start = null;
        // Collects every launcher activity name and builds a start intent only for the screen
        // under test.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(info.activityInfo.name);
            if (info.activityInfo.name.equals(screen.getName())) {
                start = new Intent(launcher).setClassName(context, info.activityInfo.name);
            }
        }
        // Exactly the two screens must be launcher entries; a missing or extra entry fails here
        // before the screen is built.
        assertEquals(new HashSet<>(Arrays.asList(Main3Activity.class.getName(), Main6Activity.class.getName())), entries);
        // setup() drives the screen to resumed, so its players exist and the first sound has
        // started when each test begins.
        controller = Robolectric.buildActivity(screen, start).setup();
        activity = controller.get();
    }

    private MediaPlayer player(int sound) {
        MediaPlayer found = null;
        // Scans the whole list without breaking, so when a resource has several players the most
        // recently created one wins; no match fails with the resource id.
        for (MediaPlayer player : players) {
            if (shadowOf(player).getSourceResId() == sound) {
                found = player;
            }
        }
        assertNotNull("no player for " + sound, found);
        return found;
    }

    private State state(int sound) {
        return shadowOf(player(sound)).getState();
    }

    private void press(int button) {
        activity.findViewById(button).performClick();
    }

    private void finishSounds() {
        // 1100 ms is just past the fake one-second length, enough for a started sound to complete
        // and its listener to start the next one.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private ImageView object() {
        return activity.findViewById(R.id.object);
    }

    /** The rotation last started on the picture, told apart by its length, or 0 for none. */
    private long lastTurn() {
        List<Animation> turns = shadowOf(object()).getAnimations();
        return turns.isEmpty() ? 0 : turns.get(turns.size() - 1).getDuration();
    }

    private long turn(int anim) {
        // Loads the animation only to read its duration, the same value lastTurn reads, so rotate2
        // and rotate3 are told apart by length.
        return AnimationUtils.loadAnimation(activity, anim).getDuration();
    }

    private int pictureShown() {
        // The drawable resource the picture's background was created from.
        return shadowOf(object().getBackground()).getCreatedFromResId();
    }

    @Test
    public void startPlaysThePlugInSoundThenLoopsTheLoadingSound() {
        assertNotNull(activity.findViewById(R.id.adView));
        assertEquals(State.STARTED, state(R.raw.capsuleplugin));
        // The loading sound is prepared but waits until the plug-in sound completes.
        assertEquals(State.PREPARED, state(loading));

        finishSounds();

        assertEquals(State.STARTED, state(loading));
        assertTrue(player(loading).isLooping());
    }

    @Test
    public void theFullSequenceTurnsThePictureAndPlaysEachSound() {
        finishSounds();

        press(R.id.b1);
        assertEquals(turn(R.anim.rotate2), lastTurn());
        assertEquals(State.STARTED, state(R.raw.topbuttonclick));

        press(R.id.b2);
        assertEquals(turn(R.anim.rotate3), lastTurn());
        assertEquals(State.PAUSED, state(loading));
        assertEquals(State.STARTED, state(spin));
        assertEquals(picture, pictureShown());

        press(R.id.b3);
        assertEquals(State.STARTED, state(R.raw.finishtime));
        // After b1 and b2, b3 plays finishtime rather than capsuleclick, and finishSounds lets it
        // complete into the looping finish sound.
        assertEquals(State.PREPARED, state(R.raw.capsuleclick));
        finishSounds();
        assertEquals(State.STARTED, state(finishLoop));
        assertTrue(player(finishLoop).isLooping());

        // Clears the recorded animations so lastTurn reflects only the second round of presses.
        shadowOf(object()).clearAnimations();
        press(R.id.b1);
        assertEquals(turn(R.anim.rotate2), lastTurn());

        press(R.id.b2);
        assertEquals(turn(R.anim.rotate3), lastTurn());
        assertEquals(State.PAUSED, state(finishLoop));
        assertEquals(State.STARTED, state(time));
        assertEquals(picture, pictureShown());
    }

    @Test
    public void pressesOutOfOrderPlayOnlyWhatTheirFlagsAllow() {
        // Pressed first, b3 plays only capsuleclick.
        press(R.id.b3);
        assertEquals(State.STARTED, state(R.raw.capsuleclick));
        assertEquals(State.PREPARED, state(R.raw.finishtime));

        int before = pictureShown();
        // b2 without a prior b1 starts no rotation and no sound, and leaves the picture as it was.
        press(R.id.b2);
        assertEquals(0, lastTurn());
        assertEquals(State.PREPARED, state(spin));
        assertEquals(State.PREPARED, state(time));
        assertEquals(before, pictureShown());

        // b1 then b1 again: the second press finds no flag set and does nothing.
        press(R.id.b1);
        shadowOf(object()).clearAnimations();
        press(R.id.b1);
        assertEquals(0, lastTurn());
    }

    @Test
    public void b4OpensMain4ActivityAndReleasesEveryPlayer() {
        press(R.id.b4);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main4Activity.class.getName(), next.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(Main4Activity.class, next).setup().get());
        // Each of these players, covering every sound either sequence uses, must be released by
        // b4.
        for (int sound : new int[] {R.raw.capsuleplugin, loading, R.raw.topbuttonclick, spin, time,
                R.raw.finishtime, R.raw.capsuleclick, finishLoop}) {
            assertEquals(State.END, state(sound));
            // As on a phone, a call that a released player doesn't allow throws.
            shadowOf(player(sound)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        }

        // Taps during the transition, then on the screen that the user comes back to.
        press(R.id.b1);
        press(R.id.b2);
        press(R.id.b3);
        // Takes the screen back through restart to resume, as when the user returns from
        // Main4Activity; idling then runs anything posted during that.
        controller.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        activity = controller.get();
        press(R.id.b1);
        // Passing means the newest topbuttonclick player is not a released one, because a start on
        // a released player would throw under EMULATE.
        assertEquals(State.STARTED, state(R.raw.topbuttonclick));
    }

    @Test
    public void backKeyLeavesTheScreenOpen() {
        activity.onBackPressed();

        // onBackPressed leaves the screen running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restartActivityRecreatesTheScreen() {
        // Copied before the restart, since the create listener appends the new screen's players to
        // the same list.
        List<MediaPlayer> first = new ArrayList<>(players);
        restart.accept(activity);
        // Idles the main looper so that work queued by restartActivity completes before the
        // checks.
        shadowOf(getMainLooper()).idle();

        for (MediaPlayer player : first) {
            assertEquals(State.END, shadowOf(player).getState());
        }

        // The controller now holds a new instance of the same screen class, and the old one is
        // destroyed.
        assertNotSame(activity, controller.get());
        assertTrue(activity.isDestroyed());
        assertTrue(screen.isInstance(controller.get()));
    }
}
