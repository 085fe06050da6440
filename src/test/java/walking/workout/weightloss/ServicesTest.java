package walking.workout.weightloss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static walking.workout.weightloss.Sessions.text;
import static walking.workout.weightloss.Sessions.tick;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import loseweight.loseweightapp.weightlossworkout.R;
import walking.workout.weightloss.card_overlay_activity.FloatingWidgetShowService;
import walking.workout.weightloss.exercise_main.ExerciseMain;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ExerciseMain> screen;
    private ExerciseMain activity;

    @Before
    public void startSessionWithOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true);
        screen = Robolectric.buildActivity(ExerciseMain.class, Sessions.fromLauncher()).setup();
        activity = screen.get();
        Sessions.idle(1);
    }

    private Intent lastStartedService() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        return started.get(started.size() - 1);
    }

    private boolean stopped(Class<?> service) {
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Leaves the screen and starts the widget service that it asks for, as Android would. */
    private ServiceController<FloatingWidgetShowService> leaveScreen() {
        screen.pause();
        Intent widget = lastStartedService();
        assertEquals(FloatingWidgetShowService.class.getName(), widget.getComponent().getClassName());
        return Robolectric.buildService(FloatingWidgetShowService.class, widget).create().startCommand(0, 1);
    }

    private List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        return windows.getViews().stream().filter(view -> view.findViewById(R.id.widgetExerciseTextView) != null).toList();
    }

    private String card(int id) {
        return ((TextView) overlays().get(0).findViewById(id)).getText().toString();
    }

    @Test
    public void notificationShowsTheExerciseWhileItCounts() {
        Intent intent = lastStartedService();
        assertEquals(ForegroundService.class.getName(), intent.getComponent().getClassName());
        ForegroundService service = Robolectric.buildService(ForegroundService.class, intent).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Jumping Jacks", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        activity.findViewById(R.id.play_pause_layout).performClick();
        assertTrue(stopped(ForegroundService.class));
    }

    @Test
    public void cardCountsOnIntoTheNextExerciseAndItsTapBringsTheScreenBack() {
        tick(activity, 25 - activity.currentSecUp);
        ServiceController<FloatingWidgetShowService> widget = leaveScreen();
        assertEquals("Jumping Jacks", card(R.id.widgetExerciseTextView));
        assertEquals("5 s", card(R.id.widgetTimeTextView));
        Sessions.seconds(8);
        assertEquals("Break", card(R.id.widgetExerciseTextView));
        assertEquals("7 s", card(R.id.widgetTimeTextView));
        assertEquals(1, app.getSharedPreferences("prefs.xml", Context.MODE_PRIVATE).getInt("currentExercisePosition", -1));

        overlays().get(0).performClick();
        assertTrue(shadowOf(widget.get()).isStoppedBySelf());
        widget.destroy();
        assertTrue(overlays().isEmpty());
        Intent back = shadowOf(app).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("fromOverlayPage", false) && back.getBooleanExtra("fromwidget", false));
        ExerciseMain again = Robolectric.buildActivity(ExerciseMain.class, back).setup().get();
        assertEquals("Break", text(again, R.id.currentExerciseTextView));
        assertTrue(again.isPlaying);
        // The screen's own timer may have ticked once since it took over.
        assertTrue(again.currentSecUp == 3 || again.currentSecUp == 4);
    }

    @Test
    public void repetitionExerciseLeftAfterACountedOneStillWaitsWhenTheCardBringsItBack() {
        leaveScreen().destroy();
        screen.resume();
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        activity.findViewById(R.id.nextExerciseLayout).performClick();
        leaveScreen();
        Sessions.seconds(3);
        assertEquals("12 times", card(R.id.widgetTimeTextView));
        overlays().get(0).performClick();
        ExerciseMain again = Robolectric.buildActivity(ExerciseMain.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("Squats", text(again, R.id.currentExerciseTextView));
        assertFalse(again.isPlaying);
    }

    @Test
    public void sessionWonOnTheCardShowsTheVictoryScreenWhenTheCardBringsItBack() {
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.nextExerciseLayout).performClick();
        }
        leaveScreen();
        Sessions.seconds(21);
        overlays().get(0).performClick();
        ExerciseMain again = Robolectric.buildActivity(ExerciseMain.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.bottom_finished).getVisibility());
        assertEquals(app.getString(R.string.congrats), text(again, R.id.currentExerciseTextView));
    }

    @Test
    public void comingBackStopsTheCardAndTheScreenTakesOver() {
        tick(activity, 10 - activity.currentSecUp);
        ServiceController<FloatingWidgetShowService> widget = leaveScreen();
        Sessions.seconds(2);
        screen.resume();
        assertTrue(stopped(FloatingWidgetShowService.class));
        widget.destroy();
        assertTrue(overlays().isEmpty());
        assertTrue(activity.currentSecUp == 12 || activity.currentSecUp == 13);
        assertTrue(activity.isPlaying);
    }
}
