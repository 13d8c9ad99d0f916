/*
 * Calls the network layer directly, without screens, and checks what reaches a NetWorkListener,
 * which toasts appear and what the server recorded. Every answer delivered to the listener is
 * stored in got by command number, so each request uses its own command, and awaitToastOrAnswer
 * waits for either that command's answer or any new toast. The tests cover POST and GET with their
 * success, refusal and failure paths, logout on a stale token, multipart upload, GET caching
 * online and offline, the update service's check and download, APK download with resume, and the
 * permission helper.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import org.robolectric.RuntimeEnvironment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xyyz.abcd.okhttps.builder.ErrorBean;
import com.xyyz.abcd.okhttps.builder.NetFailBean;
import com.xyyz.abcd.okhttps.builder.ParamsBuilder;
import com.xyyz.abcd.okhttps.builder.ResponModel;
import com.yn.blockchainproject.activity.login.LoginActivity;
import com.yn.blockchainproject.okhttps.ModelSuperImpl;
import com.yn.blockchainproject.okhttps.NetWorkListener;
import com.yn.blockchainproject.okhttps.OKHttpUpdateHttpService;
import com.yn.blockchainproject.okhttps.PermissionListener;
import com.yn.blockchainproject.okhttps.SystemConst;
import com.yn.blockchainproject.okhttps.okcallback.OnDownloadListener;
import java.io.File;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The network layer (ModelSuperImpl, EasyOk, the update service) and the permission helper against the stand-in server. */
public class NetworkLayerTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Answers keyed by command number; onError adds nothing, so a failed request shows up only as
     * a toast or a missing key.
     */
    private final Map<Integer, Object> got = new HashMap<>();
    private final NetWorkListener listener = new NetWorkListener() {
        @Override
        public void onNetCallBack(int command, Object object) {
            got.put(command, object);
        }

        @Override
        public void onError(int code) {
        }
    };

    private ParamsBuilder params(int command, String json) {
        // Every request is parsed as ResponModel<Object>, so JSON data arrives as Gson's generic
        // maps, lists and doubles, as the 7.0 and list checks below show.
        Type type = new TypeToken<ResponModel<Object>>() {}.getType();
        return ParamsBuilder.build().context(app).command(command).type(type).json(json);
    }

    private void post(int command, String path, String json) {
        ModelSuperImpl.netWork().gankPost(false, params(command, json), path, listener);
    }

    /**
     * Adds the cached login token to the JSON body, which is how these tests authenticate a POST.
     */
    private String withToken(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        o.addProperty("token", CacheUtil.getToken());
        return o.toString();
    }

    private void awaitToastOrAnswer(int command) {
        // Resetting first keeps a toast from an earlier request from ending this wait at once.
        ShadowToast.reset();
        waitFor("answer " + command, () -> got.containsKey(command) || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void postDeliversDataRoutesThePartnerCallAndToastsRefusals() {
        login(ME);
        post(1, SystemConst.MYWALLET, withToken("{}"));
        awaitToastOrAnswer(1);
        // A plain POST delivers the wallet data, and its string form is checked for flames=1200.
        assertTrue(got.get(1).toString(), got.get(1).toString().contains("flames=1200"));
        post(2, SystemConst.NOTIFY_DUOSHUA_UPDATE_MOBILE, withToken("{mobile:'" + ME + "',new_mobile:'13900000009'}"));
        waitFor("notify", () -> got.containsKey(2));
        // The server records each notification as the pair of mobile and new mobile; the first
        // entry must be this request's pair.
        assertArrayEquals(new String[] {ME, "13900000009"}, server.notifications().get(0));
        // Without new_mobile the server refuses: the refusal message is toasted, nothing reaches
        // the listener and the session stays logged in.
        post(3, SystemConst.NOTIFY_DUOSHUA_UPDATE_MOBILE, withToken("{mobile:'" + ME + "'}"));
        awaitToastOrAnswer(3);
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        assertFalse(got.containsKey(3));
        assertTrue(CacheUtil.isLogin());
        // A path that starts with @ names its own host and port; nothing listens on port 1, so the
        // connection error text becomes the toast.
        post(4, "@127.0.0.1:1/down", withToken("{}"));
        awaitToastOrAnswer(4);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        assertFalse(got.containsKey(4));
        // With true as the first argument, no context and no dialog, the answer must still be
        // delivered.
        ModelSuperImpl.netWork().gankPost(true, params(5, withToken("{}")).context(null).showDialog(false), SystemConst.MYWALLET, listener);
        awaitToastOrAnswer(5);
        assertTrue(got.get(5).toString(), got.get(5).toString().contains("flames=1200"));
        // With overrideError the connection failure goes to the listener as a NetFailBean carrying
        // the error text, instead of a toast.
        ModelSuperImpl.netWork().gankPost(false, params(6, withToken("{}")).overrideError(true), "@127.0.0.1:1/down", listener);
        awaitToastOrAnswer(6);
        assertTrue(((NetFailBean) got.get(6)).getError().startsWith("Failed to connect"));
        // A body that isn't JSON ends in the parse-error toast.
        answer("/garbage", x -> send(x, "<html>"));
        post(7, "/garbage", withToken("{}"));
        waitForToast("数据解析异常");
    }

    @Test
    public void aStaleTokenLogsOutOnPostAndOnUpload() throws Exception {
        // The loop runs twice, once for a POST and once for an upload, and both must end the same
        // way.
        ArrayList<File> files = new ArrayList<>();
        files.add(file("a.png", "png"));
        for (int i = 0; i < 2; i++) {
            CacheUtil.setIsLogin(true);
            // A logged-in state with a token the server won't accept; LoginActivity is started so
            // there is an open activity to be finished.
            CacheUtil.setToken("stale");
            Activity tracked = start(LoginActivity.class);
            // Earlier starts and toasts are cleared so the checks below see only what the refusal
            // caused.
            shadowOf(app).clearNextStartedActivities();
            ShadowToast.reset();
            if (i == 0) {
                post(1, SystemConst.UPDATE_USER, withToken("{}"));
            } else {
                ModelSuperImpl.netWork().uploadPic(params(1, null), SystemConst.UPLOADPICTURES, files, listener);
            }
            // The stale token must log the user out: the login flag and token are cleared, the
            // open activity finishes, the login screen is started again and the listener gets
            // nothing.
            waitForToast("请重新登录");
            assertFalse(CacheUtil.isLogin());
            assertEquals("", CacheUtil.getToken());
            assertTrue(tracked.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            assertTrue(got.isEmpty());
        }
    }

    @Test
    public void uploadStoresFilesThatGetServesAndGetReadsCodeOneAsSuccess() throws Exception {
        login(ME);
        ArrayList<File> files = new ArrayList<>();
        // The uploaded files contain answer bodies, so fetching them back later with gankGet
        // exercises GET's handling of code 1 and of other codes.
        files.add(file("ok.json", "{code:1,message:'好',data:{n:7}}"));
        files.add(file("no.json", "{code:2,message:'不行',data:null}"));
        // The first upload puts the token in the query string and names the form field file[]; the
        // answer is a list with one stored path per file.
        ModelSuperImpl.netWork().uploadPic(params(1, null), SystemConst.UPLOADPICTURES + "?token=" + CacheUtil.getToken(), "file[]", files, listener);
        awaitToastOrAnswer(1);
        List<?> paths = (List<?>) got.get(1);
        assertEquals(2, paths.size());
        // The second upload passes the token through params() and uses the default field name; it
        // stores copies under new paths, so its first path is not among the first upload's.
        ModelSuperImpl.netWork().uploadPic(params(5, null).params(Map.of("token", CacheUtil.getToken())), SystemConst.UPLOADPICTURES, files, listener);
        awaitToastOrAnswer(5);
        assertEquals(2, ((List<?>) got.get(5)).size());
        assertFalse(paths.contains(((List<?>) got.get(5)).get(0)));
        // Code 1 counts as success: the data reaches the listener as a map, and Gson reads 7 as
        // 7.0.
        ModelSuperImpl.netWork().gankGet(params(2, null).context(null).showDialog(false), "/" + paths.get(0), listener);
        awaitToastOrAnswer(2);
        assertEquals(7.0, (Double) ((Map<?, ?>) got.get(2)).get("n"), 0);
        // Any other code toasts the server's message and delivers nothing, unless
        // successErrorOverrid is set, in which case the listener gets an ErrorBean with that
        // message.
        ModelSuperImpl.netWork().gankGet(params(3, null), "/" + paths.get(1), listener);
        awaitToastOrAnswer(3);
        assertEquals("不行", ShadowToast.getTextOfLatestToast());
        ModelSuperImpl.netWork().gankGet(params(6, null).successErrorOverrid(true), "/" + paths.get(1), listener);
        awaitToastOrAnswer(6);
        assertEquals("不行", ((ErrorBean) got.get(6)).getMessage());
        // A missing file gives a 404, and its status text becomes the toast.
        ModelSuperImpl.netWork().gankGet(params(4, null), "/files/none.json", listener);
        awaitToastOrAnswer(4);
        assertEquals("404 Not Found", ShadowToast.getTextOfLatestToast());
        assertFalse(got.containsKey(3) || got.containsKey(4));
        // This handler replaces the upload answer with an encrypted body that echoes the request's
        // Token header as data, under code 10069.
        answer(SystemConst.UPLOADPICTURES, x -> send(x, encrypted("{code:10069,message:'',data:'" + x.getRequestHeaders().getFirst("Token") + "'}")));
        ModelSuperImpl.netWork().uploadPic(params(7, null).heads(Map.of("Token", "t7")), SystemConst.UPLOADPICTURES, files, listener);
        awaitToastOrAnswer(7);
        // Getting t7 back shows that heads() reach the server on an upload and that this code's
        // data is passed to the listener.
        assertEquals("t7", got.get(7));
    }

    @Test
    public void getKeepsItsAnswerOnlineAndServesItOffline() throws Exception {
        // A separate server counts hits and returns a new number each time with Cache-Control:
        // no-store, so any repeated number must come from the app's own cache.
        AtomicInteger hits = new AtomicInteger();
        HttpServer own = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        own.createContext("/", x -> {
            byte[] body = ("{code:1,message:'',data:" + hits.incrementAndGet() + "}").getBytes();
            x.getResponseHeaders().set("Cache-Control", "no-store");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        own.start();
        String at = "@127.0.0.1:" + own.getAddress().getPort();
        // Trace: the first online GET hits the server (1), and the second, inside the 60 s online
        // window, is served from cache (1 again). Offline-cached GETs still go to the server while
        // it is up (2, then 3); the server is stopped before the fifth, so the offline cache
        // serves the last answer (3). Total hits: 3.
        String[] paths = {"/online", "/online", "/offline", "/offline", "/offline"};
        String[] expected = {"1.0", "1.0", "2.0", "3.0", "3.0"};
        for (int i = 0; i < paths.length; i++) {
            if (i == 4) {
                own.stop(0);
            }
            boolean online = paths[i].equals("/online");
            ModelSuperImpl.netWork().gankGet(params(i, null).cacheOnlineTime(online ? 60 : 0).cacheOfflineTime(online ? 0 : 60), at + paths[i], listener);
            awaitToastOrAnswer(i);
            assertEquals(paths[i] + " " + i, expected[i], String.valueOf(got.get(i)));
        }
        assertEquals(3, hits.get());
    }

    private static Object check(String url) {
        // A one-slot array lets the callbacks hand back either the string answer or the error to
        // the waiting test.
        Object[] result = new Object[1];
        new OKHttpUpdateHttpService().asyncPost(url, new HashMap<>(), new IUpdateHttpService.Callback() {
            @Override
            public void onSuccess(String r) {
                result[0] = r;
            }

            @Override
            public void onError(Throwable error) {
                result[0] = error;
            }
        });
        waitFor("update check " + url, () -> result[0] != null);
        return result[0];
    }

    @Test
    public void updateServiceChecksTheVersionReportsFailuresAndDownloadsTheApk() throws Exception {
        login(ME);
        // A missing path fails with the message code 404, and an unreachable port fails with the
        // connection error.
        assertEquals("code 404", ((Throwable) check("/api/none")).getMessage());
        assertTrue(((Throwable) check("@127.0.0.1:1/down")).getMessage().startsWith("Failed to connect"));
        // The version answer reports that an update exists and gives its name and download URL.
        JsonObject version = JsonParser.parseString((String) check(SystemConst.APPVERSION)).getAsJsonObject();
        assertEquals(1, version.get("hasUpdate").getAsInt());
        assertEquals("1.1.0", version.get("versionName").getAsString());
        List<String> events = new ArrayList<>();
        File dir = new File(app.getCacheDir(), "apk");
        new OKHttpUpdateHttpService().download(version.get("downloadUrl").getAsString(), dir.getPath(), "new.apk",
                new IUpdateHttpService.DownloadCallback() {
                    @Override
                    public void onStart() {
                        events.add("start");
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        events.add(progress + "/" + total);
                    }

                    @Override
                    public void onSuccess(File file) {
                        events.add(file.getName());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        events.add(throwable.toString());
                    }
                });
        waitFor("download", () -> events.contains("new.apk"));
        // Events run start, then progress entries, then the file name; the last progress before
        // success must be 1.0 of 262144 bytes, the full file.
        assertEquals("start", events.get(0));
        assertEquals("1.0/262144", events.get(events.size() - 2));
        assertEquals(262144, new File(dir, "new.apk").length());
    }

    @Test
    public void permissionsReportGrantAndRefusalUnderTheCommand() {
        String camera = Manifest.permission.CAMERA;
        LoginActivity activity = start(LoginActivity.class);
        List<String> answers = new ArrayList<>();
        PermissionListener permissions = new PermissionListener() {
            @Override
            public void permissionSuccess(int command) {
                answers.add("ok" + command);
            }

            @Override
            public void permissionFail(int command) {
                answers.add("no" + command);
            }
        };
        // Command 5 is requested through the activity; the request is answered by hand as denied,
        // which must reach permissionFail with that command.
        ModelSuperImpl.permission().requestPermission(5, activity, permissions, camera);
        waitFor("the request", () -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        waitFor("refusal", () -> answers.contains("no5"));
        shadowOf(app).grantPermissions(camera);
        // Once the permission is granted, the request answers permissionSuccess before this call
        // returns, since the list is checked with no wait.
        ModelSuperImpl.permission().requestPermission(6, activity, permissions, camera);
        assertEquals(List.of("no5", "ok6"), answers);
        try {
            // The overload without an activity throws a NullPointerException here and reports
            // nothing to the listener.
            ModelSuperImpl.permission().requestPermission(7, permissions, camera);
            fail();
        } catch (NullPointerException expected) {
            assertEquals(2, answers.size());
        }
    }

    private File file(String name, String content) throws Exception {
        // Test files are written into the app's cache directory, overwriting any earlier file with
        // the same name.
        File f = new File(app.getCacheDir(), name);
        Files.writeString(f.toPath(), content);
        return f;
    }

    @Test
    public void downApkWritesTheFileAndResumesAPartialOne() throws Exception {
        File dir = app.getCacheDir();
        List<File> done = new ArrayList<>();
        OnDownloadListener into = new OnDownloadListener() {
            @Override
            public void onProgress(float fraction) {
            }

            @Override
            public void onDownloadSuccess(File file) {
                done.add(file);
            }

            @Override
            public void onDownloadFailed(String error) {
                fail(error);
            }
        };
        String apk = "files/blockchain-1.1.0.apk";
        // A fresh download writes the whole APK, and its bytes serve as the reference for the
        // resumed runs.
        ModelSuperImpl.netWork().downApk(ParamsBuilder.build().path(dir.getPath()).fileName("whole.apk"), apk, into);
        waitFor("whole download", () -> done.size() == 1);
        byte[] whole = Files.readAllBytes(done.get(0).toPath());
        File part = new File(dir, "part.apk");
        // A file holding only the first third of the APK must, once resumed, end byte-for-byte
        // equal to the whole.
        Files.write(part.toPath(), java.util.Arrays.copyOf(whole, whole.length / 3));
        ModelSuperImpl.netWork().downApk(ParamsBuilder.build().path(dir.getPath()).fileName("part.apk").resume(true), apk, into);
        waitFor("resumed download", () -> done.size() == 2);
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
        // Resuming a file that is already complete must still report success and leave the file
        // unchanged.
        ModelSuperImpl.netWork().downApk(ParamsBuilder.build().path(dir.getPath()).fileName("part.apk").resume(true), apk, into);
        waitFor("download of a whole file", () -> done.size() == 3);
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
    }
}
