/*
 * Robolectric tests that call JAnalyticsModule's jsmethod_ entry points by reflection with JSON
 * arguments, as the host would, and read both the callback's answer and the records
 * JAnalyticsInterface.getCollected reports. They check that collecting depends on init and
 * setAuth, that crash logging chains the default uncaught-exception handler, how each event's
 * fields are recorded, the error codes of account calls, and that the push service is declared and
 * starts.
 */
package com.dorrobex.janalyticslib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class JAnalyticsModuleTest {

    /**
     * The answer a successful call gives: callback text plus the JSON it returned.
     */
    private static final String SUCCESS = "success {\"status\":true}";
    private final JAnalyticsModule module = new JAnalyticsModule(new UZWebView(Robolectric.setupActivity(Activity.class)));

    /**
     * Calls the module as its host does; returns what reached the callback.
     */
    private String call(String method, String args) throws Exception {
        StringBuilder answers = new StringBuilder();
        // A null err means success; answers from several callbacks are appended in order.
        UZModuleContext context = new UZModuleContext(args, (ret, err, delete) ->
                answers.append(err == null ? "success " + ret : "error " + ret + " " + err));
        // Throws NoSuchMethodException when the module has no jsmethod_ of that name.
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, context);
        return answers.toString();
    }

    private void assertCollected(String... records) {
        assertEquals(asList(records), JAnalyticsInterface.getCollected());
    }

    /**
     * The module's start: the host's calls from a file, printing what they bring.
     */
    @Test
    public void example() throws Exception {
        // Reads a JSON array of objects with method and optional args from the file named by the
        // calls property; a missing args becomes {}.
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "calls.json")))));
        for (int i = 0; i < calls.length(); i++) {
            String method = calls.getJSONObject(i).getString("method");
            System.out.println(method + " " + call(method, calls.getJSONObject(i).optString("args", "{}")));
        }
        System.out.println("collected:\n  " + String.join("\n  ", JAnalyticsInterface.getCollected()));
    }

    @Test
    public void collectingStartsAtInitAndStopsWhileAuthIsOff() throws Exception {
        call("countEvent", "{eventID:'e'}");
        assertEquals(SUCCESS, call("init", "{}"));
        call("setAuth", "{auth:false}");
        // Dropped while auth is off, as is the event before init; only the page view below is
        // collected.
        call("countEvent", "{eventID:'e0'}");
        call("setAuth", "{auth:true}");
        call("startLogPageView", "{pageName:'home'}");
        // The 1500 ms recorded for the page is the looper clock advanced here.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        call("stopLogPageView", "{pageName:'home'}");
        assertCollected("page home 1500 ms");
    }

    @Test
    public void crashLogRecordsAndHandsOnUntilStopped() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed first, so the test can see that the module hands each crash on to the handler
        // it replaced.
        Thread.UncaughtExceptionHandler previous = (thread, error) -> handedOn.add(error);
        Thread.setDefaultUncaughtExceptionHandler(previous);
        call("init", "{}");
        call("crashLogON", "{}");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(null, new Error("boom"));
        call("stopCrashLog", "{}");
        // stopCrashLog must put the earlier handler back.
        assertEquals(previous, Thread.getDefaultUncaughtExceptionHandler());
        assertEquals("[java.lang.Error: boom]", handedOn.toString());
        assertCollected("crash java.lang.Error: boom");
    }

    @Test
    public void eventsAreCollectedWithTheirFieldsAndExtrasAsStrings() throws Exception {
        call("init", "{}");
        // Register defaults success to true; extras are recorded in a second map.
        call("registerEvent", "{method:'phone', extra:{age:30, vip:true}}");
        call("loginEvent", "{method:'qq', success:false}");
        // contentID is recorded under the key id.
        call("browseEvent", "{name:'N', contentID:'c', type:'t', duration:30}");
        // Unset purchase fields come out as success true, goodsType empty and count 1.
        call("purchaseEvent", "{goodsID:'g', goodsName:'Pen', price:2.5, currency:'EUR'}");
        call("countEvent", "{eventID:'share'}");
        call("calculateEvent", "{eventID:'score', value:9.5}");
        // Answers with no callback at all, so call returns an empty string.
        assertEquals("", call("setLatitudeAndLongitude", "{latitude:31.2, longitude:121.5}"));
        assertCollected("register {method=phone, success=true} {age=30, vip=true}",
                "login {method=qq, success=false} {}",
                "browse {id=c, name=N, type=t, duration=30} {}",
                "purchase {goodsId=g, goodsName=Pen, price=2.5, success=true, currency=CNY, goodsType=, count=1} {}",
                "count {id=share} {}", "calculate {id=score, value=9.5} {}");
    }

    @Test
    public void accountCallsAnswerOrFailWithCodeAndMessage() throws Exception {
        // Account calls before init fail with 1001.
        assertTrue(call("identifyAccount", "{accountID:'u1'}").contains("1001"));
        call("init", "{}");
        // Failures answer status false with an err code and msg; 1002 is an empty account id, 1003
        // a detach with no account identified.
        assertEquals("error {\"status\":false} {\"err\":1002,\"msg\":\"account id is empty\"}",
                call("identifyAccount", "{}"));
        assertTrue(call("detachAccount", "{}").contains("1003"));
        assertEquals(SUCCESS, call("identifyAccount", "{accountID:'u1', name:'Lee'}"));
        assertEquals(SUCCESS, call("detachAccount", "{}"));
        assertTrue(JAnalyticsInterface.getCollected().get(0).startsWith("account u1 {creationTime=0, name=Lee,"));
        assertEquals("detach u1", JAnalyticsInterface.getCollected().get(1));
    }

    @Test
    public void pushServiceIsDeclaredAndStarts() throws Exception {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        // Checks the manifest as text: both the package name and the service name .JPushService
        // must appear.
        assertTrue(manifest.contains("\"com.dorrobex.janalyticslib\"") && manifest.contains("\".JPushService\""));
        // Runs the service through create and destroy; a throw fails the test.
        Robolectric.buildService(JPushService.class).create().destroy();
    }
}
