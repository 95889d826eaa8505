import org.junit.After;
import org.junit.Before;

/** Test helper: a fresh sketch on the two-region config for each test. */
public abstract class SketchTestBase {
  RunningSketch s;

  @Before
  public void start() throws Exception {
    // A new sketch and temporary folder for every test. stop() closes its window afterwards.
    s = new RunningSketch(RunningSketch.TWO);
  }

  @After
  public void stop() {
    s.stop();
  }
}
