/*
 * Starts the main screen and checks, for each of the three menu buttons, its label and the
 * activity a click starts. Each table row pairs a button id with its label string and its target
 * class. Robolectric records the started intents instead of launching anything.
 */
package pl.belberex;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.belberex.Activities.EventsActivity;
import pl.belberex.Activities.MainActivity;
import pl.belberex.Activities.PartnersActivity;
import pl.belberex.Activities.PromotionsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void mainScreenOpensEachList() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Confirms the manifest wires OWApplication, so its startup setup ran for this test.
        assertTrue(activity.getApplication() instanceof OWApplication);

        Object[][] entries = {
                {R.id.btnPartners, R.string.menu_partners, PartnersActivity.class},
                {R.id.btnPromotions, R.string.menu_promotions, PromotionsActivity.class},
                {R.id.btnEvents, R.string.menu_events, EventsActivity.class}};
        for (Object[] entry : entries) {
            Button button = (Button) activity.findViewById((Integer) entry[0]);
            assertEquals(activity.getString((Integer) entry[1]), button.getText().toString());
            button.performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity removes the recorded intent, so each turn of the loop reads
            // the intent from its own click.
            assertEquals(((Class<?>) entry[2]).getName(), started.getComponent().getClassName());
        }
        // This wait runs after every click check, so none of those checks depend on it.
        TestUtil.waitForSync();
    }
}
