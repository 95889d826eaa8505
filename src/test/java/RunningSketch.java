/*
 * Starts an inSite sketch with PApplet.runSketch in a fresh temporary folder, writing the given
 * lines as data/config.txt and copying r1.txt to r8.txt from the test resources. It waits for the
 * first frames, then stops the draw loop so that tests draw only through frame(). The input
 * helpers set mouseX, mouseY, mouseButton, key and keyCode and call the sketch's handlers directly
 * on the test thread. The locating helpers turn the viewer's origins into window coordinates by
 * adding the border B, and grey() reads pixels from the last drawn frame.
 */
import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import processing.core.PApplet;
import processing.core.PConstants;

/**
 * Test helper: starts inSite as main() does, in a temporary sketch folder whose data/ holds the
 * given config.txt and the region files of src/test/resources/regions, and drives it through its
 * own handlers with window coordinates, as Processing does for a user.
 */
class RunningSketch {
  /**
   * TWO adds a "##" line and a COLOR line to two regions and both labels; EIGHT lists all eight
   * region files, enough to need scrolling.
   */
  static final String[] TWO = {"## two regions", "REGION: r1.txt", "REGION: r2.txt",
    "REGION_LABEL: regions", "TYPE_LABEL: factors", "COLOR: red"};
  static final String[] EIGHT = {"REGION: r1.txt", "REGION: r2.txt", "REGION: r3.txt",
    "REGION: r4.txt", "REGION: r5.txt", "REGION: r6.txt", "REGION: r7.txt", "REGION: r8.txt",
    "REGION_LABEL: regions", "TYPE_LABEL: factors"};
  static final int B = inSite.WINDOW_BORDER_WIDTH;

  final inSite sketch = new inSite();
  final inSite.RegionViewer v;
  final File dir;

  RunningSketch(String... config) throws Exception {
    // A new folder per sketch keeps each test's files and PDFs apart.
    dir = Files.createTempDirectory("insite").toFile();
    File data = new File(dir, "data");
    data.mkdir();
    Files.write(new File(data, "config.txt").toPath(), Arrays.asList(config));
    // All eight files are copied whatever the config names.
    for (int r = 1; r <= 8; r++)
      Files.copy(getClass().getResourceAsStream("/regions/r" + r + ".txt"), new File(data, "r" + r + ".txt").toPath());
    // --sketch-path points the sketch at the temporary folder, so its data/ folder is found there.
    PApplet.runSketch(new String[] {"--bgcolor=#FFFFFF", "--sketch-path=" + dir, "inSite"}, sketch);
    // A frame count above 1 means setup and at least one draw have finished.
    waitFor(() -> sketch.frameCount > 1);
    // The empty task returns only after the AWT events queued before it have run.
    EventQueue.invokeAndWait(() -> {});
    sketch.noLoop();
    Thread.sleep(100);
    v = sketch._region_view;
  }

  void stop() {
    sketch.noLoop();
    sketch.dispose();
    sketch.frame.dispose();
  }

  static void waitFor(BooleanSupplier done) throws InterruptedException {
    // Polls every 10 ms for up to 1000 tries (about 10 s), then checks once more, so a condition
    // met on the last poll still passes.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
      Thread.sleep(10);
    if (!done.getAsBoolean())
      throw new AssertionError("timed out");
  }

  /** Draws one frame and returns when it is done. */
  void frame() throws InterruptedException {
    // redraw only requests a frame, so the count taken before it tells when the new frame has been
    // drawn.
    int f = sketch.frameCount;
    sketch.redraw();
    waitFor(() -> sketch.frameCount > f);
  }

  int grey(int x, int y) {
    // The low byte of the ARGB pixel is its blue channel, which equals the grey level for grey
    // pixels.
    return sketch.get(x, y) & 0xFF;
  }

  void move(int[] p) {
    // The handlers read the sketch's own mouse fields, so these must be set before the call.
    sketch.mouseX = p[0];
    sketch.mouseY = p[1];
    sketch.mouseMoved();
  }

  void press(int[] p, int button) {
    sketch.mouseX = p[0];
    sketch.mouseY = p[1];
    sketch.mouseButton = button;
    sketch.mousePressed();
  }

  void drag(int[] p) {
    sketch.mouseX = p[0];
    sketch.mouseY = p[1];
    sketch.mouseDragged();
  }

  void release(int[] p) {
    sketch.mouseX = p[0];
    sketch.mouseY = p[1];
    sketch.mouseReleased();
  }

  void click(int[] p) {
    // Press and release at one point, with no drag event between.
    press(p, PConstants.LEFT);
    release(p);
  }

  void rightClick(int[] p) {
    press(p, PConstants.RIGHT);
    release(p);
  }

  void key(int key, int code) {
    // Arrow keys are sent as PConstants.CODED with UP or DOWN as the key code.
    sketch.key = (char) key;
    sketch.keyCode = code;
    sketch.keyPressed();
  }

  /** Drags palette swatch c onto the legend box in display row. */
  void colour(int c, int row) {
    // The drag event is needed as well; LegendTest shows that a press and release alone do not
    // move a colour.
    press(swatch(c), PConstants.LEFT);
    drag(legendBox(row));
    release(legendBox(row));
  }

  // Window coordinates of the controls.
  int[] justify(int a) { return new int[] {B + v._alignment_selector_origin[0] + a * 20 + 10, B + v._alignment_selector_origin[1] + 10}; }
  /**
   * Legend rows are 15 px apart, the first 15 px below the legend origin.
   */
  int[] legendBox(int row) { return new int[] {B + v._site_legend_origin[0] + 20, B + v._site_legend_origin[1] + 15 + row * 15}; }
  /**
   * The palette is 5 swatches per row on a 13 px grid: swatch 7 sits at column 2, row 1, that is
   * 31 and 18 px from the picker origin.
   */
  int[] swatch(int c) { return new int[] {B + v._color_picker_origin[0] + c % 5 * 13 + 5, B + v._color_picker_origin[1] + c / 5 * 13 + 5}; }
  int[] clearButton() { return new int[] {B + v._color_picker_origin[0] + 5, B + v._color_picker_origin[1] + 38}; }
  int[] typesHeader() { return new int[] {B + v._site_legend_origin[0] + 5, B + v._site_legend_origin[1] - 8}; }
  /**
   * Dropdown entries are 14 px apart.
   */
  int[] typesEntry(int b) { return new int[] {B + v._site_legend_origin[0] + 5, B + v._site_legend_origin[1] + 9 + b * 14}; }
  int[] regionsHeader() { return new int[] {B + v._regions_origin[0] - 6, B + v._regions_origin[1] - 5}; }
  /**
   * Region entries start left of the regions origin by the widest region tag.
   */
  int[] regionsEntry(int d) { return new int[] {B + v._regions_origin[0] - v._region_tag_max_width + 5, B + v._regions_origin[1] + 9 + d * 14}; }
  /**
   * The point is the middle of the scroll bar, placed right of the regions view by
   * REGION_SCROLLBAR_OFFSET.
   */
  int[] scrollBar() { return new int[] {B + v._regions_origin[0] + v._regions_view_w + inSite.REGION_SCROLLBAR_OFFSET, B + v._regions_origin[1] + v._y_scroll_bar_start + v._y_scroll_bar_h / 2}; }

  /** The point h px above the baseline of shown slot s, at base pair bp of region r. */
  int[] at(int r, double bp, int slot, int h) {
    inSite.Region region = inSite._regions[r];
    // x is the render start plus (bp - start) times pixels per bp, rounded; for bp 1210, start
    // 1000 and 0.5 px per bp that is 105 px in.
    int x = B + v._regions_origin[0] + region.renderStart() + Math.round((float) ((bp - region.start()) * region.pixelPerBP()));
    // Slots are 50 px apart, with the baseline BINDING_SITE_HEIGHT below the slot top; the scroll
    // fraction times the total regions height is subtracted, so points follow the scrolled view.
    int y = B + v._regions_origin[1] + inSite.BINDING_SITE_HEIGHT + slot * 50 - (int) (v._percent_regions_start * v._regions_h);
    return new int[] {x, y - h};
  }
}
