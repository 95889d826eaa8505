import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Resizing the window and exporting a PDF. */
public class WindowTest extends SketchTestBase {
  @Test
  public void theLayoutFollowsAResizeAndTheMinimumIsKept() throws Exception {
    EventQueue.invokeAndWait(() -> s.sketch.frame.setSize(1000, 600));
    RunningSketch.waitFor(() -> s.sketch._w == 1000);
    EventQueue.invokeAndWait(() -> {});
    // 600 less the 22 px frame decoration, which the final wait below also adds back.
    assertEquals(578, s.sketch._h);
    assertEquals(940, s.v._width);
    // The legend column sits 100 px plus 1 in from the view's right edge.
    assertEquals(940 - 100 - 1, s.v._site_legend_origin[0]);

    // Below the minimum, the sketch forces the width back up to 700 and the height to _min_h.
    EventQueue.invokeAndWait(() -> s.sketch.frame.setSize(300, 100));
    // X may hand back the stale 300 x 100 after the listener's setSize and run it again, so wait
    // for the whole forced-up state at once rather than read it after _w alone.
    RunningSketch.waitFor(() -> s.sketch._w == 700 && s.sketch._h == s.sketch._min_h
        && s.sketch.frame.getHeight() == s.sketch._min_h + 22);
  }

  String pdf(int n) throws Exception {
    File file = new File(s.dir, "output_0" + n + ".pdf");
    // ISO-8859-1 maps every byte to one char, so the binary PDF survives as a String.
    return file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : null;
  }

  @Test
  public void shiftPWritesNumberedPdfs() throws Exception {
    // Shift-P, an uppercase key, writes a PDF as the next frame is drawn. A lowercase p writes
    // nothing.
    s.key('P', 'P');
    s.frame();
    assertTrue(pdf(0).startsWith("%PDF") && pdf(0).trim().endsWith("%%EOF"));
    s.key('p', 'P');
    s.frame();
    // Files are numbered from 0, so the second shift-P writes output_01.
    assertEquals(null, pdf(1));
    s.key('P', 'P');
    s.frame();
    assertTrue(pdf(1).startsWith("%PDF"));
  }
}
