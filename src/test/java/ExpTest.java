import org.junit.Test;
public class ExpTest {
  @Test public void exp() throws Exception {
    GameHarness.clearStore("exp");
    Object g = GameHarness.start("exp");
    for (int i=0;i<5;i++){ Thread.sleep(300); System.out.println("ft="+GameHarness.get("frameTime")+" rd="+GameHarness.get("redrawAll")+" mi="+GameHarness.get("menuIndex")+" state="+GameHarness.get("state"));}
    GameHarness.set("redrawAll", false);
    try { GameHarness.call("paint", javax.microedition.lcdui.Image.createImage(176,208).getGraphics()); } catch (Throwable t) { t.printStackTrace(System.out); }
  }
}
