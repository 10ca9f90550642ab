/*
 * Calls UpdateChecker.toUpdateInfo directly with a VersionUpdate built by release and a local
 * versionCode of 5, checking hasUpdate, forceUpdate, message and latestVersion without any network
 * or UI.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.checker.UpdateChecker;
import app.model.UpdateInfo;

import org.ixrotor.android.kit.srs.framework.base.assistant.updater.VersionUpdate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Version and force rules: a newer versionCode is an update; forceUpdateRule compares the local code. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    /**
     * versionName is "v" plus the code, which the last test reads back as latestVersion, for
     * example v9.
     */
    private static VersionUpdate release(int code, boolean force, int rule, int forceVersion) {
        VersionUpdate v = new VersionUpdate();
        v.setVersionCode(code);
        v.setVersionName("v" + code);
        v.setForceUpdate(force);
        v.setForceUpdateRule(rule);
        v.setForceUpdateVersion(forceVersion);
        return v;
    }

    @Test
    public void onlyANewerCodeIsAnUpdate() {
        assertTrue(UpdateChecker.toUpdateInfo(release(6, false, 0, 0), 5).hasUpdate);
        // An equal code of 5 and a lower code of 4 both give no update.
        assertFalse(UpdateChecker.toUpdateInfo(release(5, false, 0, 0), 5).hasUpdate);
        assertFalse(UpdateChecker.toUpdateInfo(release(4, false, 0, 0), 5).hasUpdate);
    }

    @Test
    public void forceFollowsTheRule() {
        // With RULE_SMALL, a forceUpdateVersion of 6 against local 5 forces and 5 does not, while
        // RULE_SMALL_AND_EQUAL and RULE_EQUAL both force at 5.
        assertTrue(UpdateChecker.toUpdateInfo(release(9, true, VersionUpdate.RULE_SMALL, 6), 5).forceUpdate);
        assertFalse(UpdateChecker.toUpdateInfo(release(9, true, VersionUpdate.RULE_SMALL, 5), 5).forceUpdate);
        assertTrue(UpdateChecker.toUpdateInfo(release(9, true, VersionUpdate.RULE_SMALL_AND_EQUAL, 5), 5).forceUpdate);
        assertTrue(UpdateChecker.toUpdateInfo(release(9, true, VersionUpdate.RULE_EQUAL, 5), 5).forceUpdate);
        // Rule 0 does not force in this case, and an isForceUpdate of false disables forcing even
        // where RULE_EQUAL would match.
        assertFalse(UpdateChecker.toUpdateInfo(release(9, true, 0, 5), 5).forceUpdate);
        assertFalse(UpdateChecker.toUpdateInfo(release(9, false, VersionUpdate.RULE_EQUAL, 5), 5).forceUpdate);
    }

    @Test
    public void forcedUpdateShowsTheForceText() {
        UpdateInfo info = UpdateChecker.toUpdateInfo(release(9, true, VersionUpdate.RULE_BIG_AND_EUUAL, 5), 5);
        assertEquals("您当前版本太低啦，为了保证您的使用体验，请先升级新版本哦~", info.message);
        assertEquals("v9", info.latestVersion);
    }
}
