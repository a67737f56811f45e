package scratchvc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import com.torsavia.videotomp3.TestMedia;
import com.torsavia.videotomp3.bean.PlayerBean;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.io.File;
import java.time.Duration;
import tv.danmaku.ijk.media.player.ijkgrab.IjkThumbnailGrab;
import unnamed.VideoPlayerFragment2;

@RunWith(RobolectricTestRunner.class)
public class ScratchVcTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void receiver() {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        android.content.IntentFilter f = new android.content.IntentFilter("android.media.VOLUME_CHANGED_ACTION");
        a.registerReceiver(new com.torsavia.videotomp3.VolumeKeyReceiver(), f);
        System.out.println("registered ok");
    }

    @Test
    public void vpf2() throws Exception {
        File v = TestMedia.video(new File(tmp.getRoot(), "c.mp4"), 4, 160, 120);
        IjkThumbnailGrab g = new IjkThumbnailGrab();
        assertEquals(0, g.setDataSource(v.getPath()));
        Bitmap b = g.getFrameAtTime(1000000, 64, 48, 0);
        assertEquals(64, b.getWidth()); assertEquals(48, b.getHeight());
        System.out.println("pixel " + Integer.toHexString(b.getPixel(10, 10)));
        Bitmap b2 = g.getFrameAtTime2(0, 100, 1);
        System.out.println("b2 " + b2.getWidth() + "x" + b2.getHeight());
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        FrameLayout root = new FrameLayout(a); root.setId(0x7f0a0001); a.setContentView(root);
        PlayerBean bean = new PlayerBean(); bean.setInputPath(v.getPath()); bean.setDuration(4000); bean.setWidth(160); bean.setHeight(120);
        VideoPlayerFragment2 f = VideoPlayerFragment2.newInstance(bean);
        a.getSupportFragmentManager().beginTransaction().add(0x7f0a0001, f).commitNow();
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("playing " + f.isPlaying() + " pos " + f.getCurrentPosition());
        assertTrue(f.isPlaying());
        for (int i = 0; i < 30; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        System.out.println("playing " + f.isPlaying() + " pos " + f.getCurrentPosition());
    }
}
