/*
 * Exercises the decoration catalog sync against TestServer. Each test runs DecorationsSyncService
 * through a start command and waits for its DecorationsUpdated message, then inspects
 * App.getDecorations(), the files on disk and the database. The first test checks what a fresh
 * sync stores. The second checks that a repeat sync downloads only files whose stored version was
 * lowered or that went missing. The third checks that the corruption check starts a restore-mode
 * sync that repairs a damaged file. damage overwrites a cached file with three bytes, so its
 * length no longer matches the catalog.
 */
package mobi.fenririx.mobile.decorations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mobi.fenririx.common.message.Handler;
import mobi.fenririx.editor.common.App;
import mobi.fenririx.editor.common.DecorationsSyncService;
import mobi.fenririx.mobile.model.auth.AuthTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.TestServer;

@RunWith(RobolectricTestRunner.class)
public class DecorationsSyncTest {

	@BeforeClass
	public static void startServer() {
		TestServer.start();
	}

	/**
	 * Runs the sync service with the intent, as the system runs it, until it posts
	 * DecorationsUpdated.
	 */
	private static void sync(Intent intent) throws Exception {
		// A one-element array lets the anonymous handler set a flag that this method can still
		// read, because captured locals must be effectively final.
		final boolean[] updated = {false};
		Handler<DecorationsSyncServiceAbstract.DecorationsUpdated> handler = new Handler<DecorationsSyncServiceAbstract.DecorationsUpdated>(DecorationsSyncServiceAbstract.DecorationsUpdated.class) {
			@Override
			protected void handle(DecorationsSyncServiceAbstract.DecorationsUpdated message) {
				updated[0] = true;
			}
		};
		// create() and then startCommand(0, 1) run the service the way the system would, with
		// start id 1. The sync itself finishes asynchronously, which is why the wait follows.
		Robolectric.buildService(DecorationsSyncService.class, intent).create().startCommand(0, 1);
		AuthTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return updated[0];
			}
		});
		// Handlers are held weakly; this use keeps the one above until the message came.
		assertNotNull(handler);
	}

	private static void sync() throws Exception {
		sync(new Intent(App.context(), DecorationsSyncService.class));
	}

	private static File damage(String url) throws Exception {
		File file = CardDecoration.getFile(App.context(), url);
		FileOutputStream out = new FileOutputStream(file);
		// Three bytes leave a file that exists but has the wrong length. Later checks use this to
		// tell a re-downloaded file (imageSize bytes) from one that was left alone (still 3
		// bytes).
		out.write(new byte[] {1, 2, 3});
		out.close();
		return file;
	}

	@Test
	public void aSyncFillsTheCatalogAndItsFilesOnDisk() throws Exception {
		sync();

		Decorations decorations = App.getDecorations();
		// Keys are turned into lists, so both the ids and their order are part of the expectation,
		// including the leading 0 entry.
		assertEquals(Arrays.asList(0, 101, 102, 103), new ArrayList<Integer>(decorations.getFilters().keySet()));
		assertEquals(Arrays.asList(0, 201, 202, 203), new ArrayList<Integer>(decorations.getFrames().keySet()));
		assertEquals(Arrays.asList(0, 301), new ArrayList<Integer>(decorations.getHearts().keySet()));
		assertTrue(decorations.getGroups().keySet().containsAll(Arrays.asList(11L, 21L, 22L, 31L, 41L)));

		Filter filter = decorations.getFilters().get(101);
		assertEquals("Sunbeam", filter.title);
		// The imageSize stored in the catalog must equal the length of the file actually written
		// to disk.
		assertEquals(CardDecoration.getFile(App.context(), filter.imageUrl).length(), filter.imageSize);
		assertNotNull(filter.getImage(App.context()));
		Frame strip = decorations.getFrames().get(202);
		assertTrue(strip.isCompound());
		assertEquals(Frame.Shadow.STROKE, strip.shadowType);
		assertEquals(0xff0a6eaa, strip.textShadowColor);
		assertNotNull(strip.getBottomImage(App.context()));
		assertEquals(Frame.Shadow.OUTER, decorations.getFrames().get(201).shadowType);
		Heart heart = decorations.getHearts().get(301);
		assertTrue(heart.shaderSrc.contains("supTex1"));
		assertTrue(CardDecoration.getFile(App.context(), heart.textureUrl).isFile());
		assertFalse(decorations.hasCorruption(App.context()));

		// Exactly one paid pack is served. Its contents come back as the filter 103 followed by
		// the frame 203, and group 22 stays locked while group 11 does not.
		List<Group> packs = decorations.getPayedPacks();
		assertEquals(1, packs.size());
		List<Integer> packItems = new ArrayList<Integer>();
		for (CardDecoration item : decorations.getPackDecorations(packs.get(0))) {
			packItems.add(item.id);
		}
		assertEquals(Arrays.asList(103, 203), packItems);
		assertTrue(decorations.isLocked(App.context(), 22));
		assertFalse(decorations.isLocked(App.context(), 11));
	}

	@Test
	public void aPlainSyncFetchesOnlyNewVersionsAndMissingFiles() throws Exception {
		sync();
		Decorations decorations = App.getDecorations();
		Filter same = decorations.getFilters().get(101);
		Filter changed = decorations.getFilters().get(102);
		// Filter 101 keeps its stored version, so its three-byte copy should survive the next sync
		// untouched.
		File damaged = damage(same.imageUrl);
		File older = damage(changed.imageUrl);
		ContentValues version = new ContentValues();
		version.put(Decorations.Db.IMAGE_VERSION, 0);
		// Writing IMAGE_VERSION 0 straight into the table for id 102 makes its stored version
		// older than the server's. The next sync is expected to download 102 again, even though it
		// was damaged the same way as 101.
		App.context().getDb().update(Decorations.Db.TABLE, version, Decorations.Db.ID + "=?", new String[] {"102"});
		// The compound frame's bottom image is deleted, to show that a missing file is fetched
		// again even though its version is current.
		File missing = CardDecoration.getFile(App.context(), decorations.getFrames().get(202).bottomImageUrl);
		assertTrue(missing.delete());

		sync();

		// A length still of 3 shows that filter 101 was not downloaded again.
		assertEquals(3, damaged.length());
		assertEquals(changed.imageSize, older.length());
		assertTrue(missing.isFile());
	}

	@Test
	public void aDamagedFileMakesTheCorruptionCheckStartARestoreThatMendsIt() throws Exception {
		sync();
		Decorations decorations = App.getDecorations();
		Frame frame = decorations.getFrames().get(201);
		File damaged = damage(frame.topImageUrl);
		assertTrue(decorations.hasCorruption(App.context()));

		// The restore is started asynchronously. The loop below polls Robolectric's record of
		// started services until an intent appears. That record only notes the start and does not
		// run anything, so the service is run afterwards with that same intent.
		decorations.runCorruptionCheck(App.context(), DecorationsSyncService.class);
		final Intent[] started = {null};
		AuthTest.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(App.context()).getNextStartedService();
				return started[0] != null;
			}
		});
		assertEquals(DecorationsSyncService.class.getName(), started[0].getComponent().getClassName());
		// The restore is requested through the MODE extra, set to "restore".
		assertEquals("restore", started[0].getStringExtra("MODE"));

		sync(started[0]);

		assertEquals(frame.topImageSize, damaged.length());
		// After the restore, the frame's top image is back to its full size and the catalog no
		// longer reports corruption.
		assertFalse(App.getDecorations().hasCorruption(App.context()));
	}
}
