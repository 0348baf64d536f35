// Stand-in for an outside class known only by its shrunk name xd.i_2 (called by the crux consent bridge):
// keeps the Firebase template id that the bridge hands it.
package xd;

public class i_2 {
    public static final i_2 a = new i_2();

    private String firebaseTemplateId = "";

    public void setFirebaseTemplateId(String templateId) {
        firebaseTemplateId = templateId;
    }

    public String getFirebaseTemplateId() {
        return firebaseTemplateId;
    }
}
