// Stand-in for the mtop SDK settings: the app-key slot choice.
package mtopsdk.mtop.intf;

public class MtopSetting {

    public static void setAppKeyIndex(int onlineIndex, int dailyIndex) {
    }
}
