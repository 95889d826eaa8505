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
    assertEquals(578, s.sketch._h);
    assertEquals(940, s.v._width);
    assertEquals(940 - 100 - 1, s.v._site_legend_origin[0]);

    EventQueue.invokeAndWait(() -> s.sketch.frame.setSize(300, 100));
    RunningSketch.waitFor(() -> s.sketch._w == 700);
    assertEquals(s.sketch._min_h, s.sketch._h);
    assertEquals(s.sketch._min_h + 22, s.sketch.frame.getHeight());
  }

  String pdf(int n) throws Exception {
    File file = new File(s.dir, "output_0" + n + ".pdf");
    return file.exists() ? new String(Files.readAllBytes(file.toPath()), "ISO-8859-1") : null;
  }

  @Test
  public void shiftPWritesNumberedPdfs() throws Exception {
    s.key('P', 'P');
    s.frame();
    assertTrue(pdf(0).startsWith("%PDF") && pdf(0).trim().endsWith("%%EOF"));
    s.key('p', 'P');
    s.frame();
    assertEquals(null, pdf(1));
    s.key('P', 'P');
    s.frame();
    assertTrue(pdf(1).startsWith("%PDF"));
  }
}
