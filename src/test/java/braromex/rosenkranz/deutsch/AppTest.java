/*
 * Robolectric tests for the launcher, for how each screen and its service share views, for the ad
 * view on the text screen and for the rate and share menu. The open helper is shared with
 * PlayerTest: it brings a screen up to resumed, then builds and starts the service that the screen
 * asked for. Robolectric only records a started service, so without that step nothing would bind
 * the views. Because the services keep references to the screens' static views, those checks only
 * work once open has run.
 */
package braromex.rosenkranz.deutsch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/** Opens a screen and runs the service that its onCreate started, as the system would. */
	static <A extends Activity> ActivityController<A> open(Class<A> screen) throws Exception {
		// setup runs create, start and resume, so the screen's onCreate has already asked for its
		// service by the next line.
		ActivityController<A> controller = Robolectric.buildActivity(screen).setup();
		// If the screen started no service, this is null and the next line throws, so open only
		// suits screens that start one.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The class is loaded by the recorded component name, and asSubclass fails fast if that
		// class is not a Service.
		Class<? extends Service> service = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
		// Flags 0 and start id 1 stand for a first, non-redelivered start carrying the screen's
		// own intent.
		Robolectric.buildService(service, started).create().startCommand(0, 1);
		return controller;
	}

	@Test
	public void launcherOpensTappedScreen() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		ListView list = start.getListView();
		// The screens array is expected to hold 11 entries.
		assertEquals(11, list.getCount());

		// Position 3 is the fourth entry, which must name Jesusprayer.
		shadowOf(list).performItemClick(3);

		Intent opened = shadowOf(start).getNextStartedActivity();
		assertEquals(Jesusprayer.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void newScreenStartsItsServiceWhichBindsItsViews() throws Exception {
		open(Kor.class);

		// The service keeps references to the very views the screen made, not copies, and takes
		// the play button's clicks itself.
		assertSame(Kor.seekBar, SKor.seekBarRef.get());
		assertSame(Kor.songTimeView, SKor.songTimeRef.get());
		assertTrue(shadowOf(Kor.playButton).getOnClickListener() instanceof SKor);
		// Restarted by the system after its process died, it would find no views to bind.
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(SKor.class).create().get().onStartCommand(null, 0, 2));
	}

	@Test
	public void radStartsSRadWhichBindsItsViews() throws Exception {
		open(Rad.class);

		assertSame(Rad.seekBar, SRad.seekBarRef.get());
		assertSame(Rad.songTimeText, SRad.songTimeRef.get());
		assertTrue(shadowOf(Rad.playButton).getOnClickListener() instanceof SRad);
	}

	@Test
	public void textScreenShowsAd() {
		// Built directly instead of through open, so this check does not depend on the screen
		// starting a service.
		Text text = Robolectric.buildActivity(Text.class).setup().get();

		assertTrue(text.findViewById(R.id.adView) instanceof AdView);
	}

	@Test
	public void menuRatesAndShares() throws Exception {
		Vater vater = open(Vater.class).get();
		// Filled by the screen's own onCreateOptionsMenu, so the items found below come from its
		// menu resource.
		RoboMenu menu = new RoboMenu(vater);
		vater.onCreateOptionsMenu(menu);

		// A true result means the screen handled the item itself, and the started intent is then
		// read from the shadow.
		assertTrue(vater.onOptionsItemSelected(menu.findItem(R.id.rate)));
		Intent rate = shadowOf(vater).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=braromex.rosenkranz.deutsch", rate.getDataString());

		assertTrue(vater.onOptionsItemSelected(menu.findItem(R.id.share)));
		Intent chooser = shadowOf(vater).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent is wrapped in a chooser, so the text sits on the inner intent under
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(vater.getString(R.string.sharetext), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
