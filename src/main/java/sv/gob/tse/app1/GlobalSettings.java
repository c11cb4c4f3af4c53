/*
 * A shared Activity base that Consult, ConsultDisplay and MapDisplay extend; it adds no members.
 */
package sv.gob.tse.app1;

import android.app.Activity;

public class GlobalSettings extends Activity{
}
