/*
 * Keeps layout templates made of positioned rectangular regions, stored by id, and tracks which
 * one is current. Templates arrive from a MicTemplateRequest queued on TaskQueue or from inline
 * JSON; both paths sort a template's regions by depth, apply any transform registered for its id,
 * and store it. setCurrentTemplateId resolves the current template once templates exist, and a
 * successful load resolves it again, runs queued PendingActions once, then the caller's
 * LoadCallback. After one successful load the parsed result is cached, and later load calls reuse
 * it without another request.
 */
package com.galmeto.meshow.room.onmic;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.meshow.room.onmic.req.MicTemplateParser;
import com.galmeto.meshow.room.onmic.req.MicTemplateRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MicTemplateManager {
    /**
     * Filled from InstanceHolder by getInstance on first use.
     */
    static MicTemplateManager instance;
    /**
     * Set only by refreshCurrentTemplate; becomes null when the current id has no stored template.
     */
    Template currentTemplate;
    /**
     * A template stored under an id that is already present replaces the earlier one.
     */
    SparseArray<Template> templates = new SparseArray<>();
    /**
     * Actions from addPendingAction; each runs once at the next successful load and is then
     * removed. Created on first add.
     */
    List<PendingAction> loadCallbacks;
    LoadState loadState = LoadState.none;

    /**
     * Last successful result with data; once set, addLoadCallback reuses it instead of sending a
     * request.
     */
    private MicTemplateParser micTemplateParser;

    /**
     * Transforms applied, by template id, to each template as it is stored.
     */
    TemplateListenerRegistry listeners = new TemplateListenerRegistry();

    public enum LoadState {
        none,//未请求数据
        requesting,//请求中
        done//请求结束
    }

    /**
     * Id last given to setCurrentTemplateId; 0 until then, and ids of 0 or less never resolve a
     * template.
     */
    private int currentTemplateId;

    /**
     * One rectangle of a template, filled from JSON through the SerializedName keys; z is the
     * depth that sortRegion orders by.
     */
    @Keep
    public static class Region {
        @SerializedName("posid")
        public int pos;
        @SerializedName("dx")
        public int x;
        @SerializedName("dy")
        public int y;
        @SerializedName("dw")
        public int w;
        @SerializedName("dh")
        public int h;
        @SerializedName("zd")
        public int z;
        @SerializedName("userInfo")
        public int showInfoState;

        public static final int NAME_AND_FOLLOW = 1;
        public static final int LV_AND_NAME = 2;

        /**
         * Edges are inclusive: a region with x=75 and w=22 contains pointX 75 through 97.
         */
        public boolean contains(int pointX, int pointY) {
            return pointX >= x && pointX <= x + w && pointY >= y && pointY <= y + h;
        }
    }

    @Keep
    public static class Template {
        public int id;
        public int pw;
        public int ph;
        public List<Region> regions;

        public void sortRegion() {
            // Orders regions by z, highest first: r1 sorts before r2 when r1.z is greater than
            // r2.z.
            Collections.sort(regions, (r1, r2) -> r1.z - r2.z > 0 ? -1 : 1);
        }
    }

    /**
     * The holder class creates the one instance when first touched; this only copies it into the
     * static field.
     */
    public static MicTemplateManager getInstance() {
        if (instance == null) {
            instance = InstanceHolder.instance;
        }
        return instance;
    }

    private MicTemplateManager() {
        // One transform serves both ids that isSpecialTemplateId tests; every template stored
        // under either id has pw and ph overwritten with 11 and 20.
        listeners.registerListener(template -> {
            template.pw = 11;
            template.ph = 20;
            return template;
        }, 30916, 40916);
    }

    public static boolean isSpecialTemplateId(int templateId) {
        return 30916 == templateId || 40916 == templateId;
    }

    public boolean isCurrentTemplateSpecial() {
        return isSpecialTemplateId(currentTemplateId);
    }

    /**
     * The room's mic template, as the room's template message names it.
     */
    public void setCurrentTemplateId(int templateId) {
        currentTemplateId = templateId;
        refreshCurrentTemplate();
    }

    /**
     * 模板加载后刷新当前模板
     */
    private void refreshCurrentTemplate() {
        // Does nothing before templates load; onTemplatesParsed calls it again after a load, so an
        // id set earlier is resolved then.
        if (currentTemplateId > 0 && templates.size() > 0)
            currentTemplate = getTemplate(currentTemplateId);
    }

    static String json10403 = "{\"id\":10403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":100,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":1,\"dx\":75,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":2,\"dx\":51,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":3,\"dx\":27,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":4,\"dx\":3,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":5,\"dx\":75,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":6,\"dx\":51,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0}]}";

    static String json20403 = "{\"id\":20403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":1,\"dx\":50,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":2,\"dx\":75,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":3,\"dx\":51,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":4,\"dx\":27,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":5,\"dx\":3,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":6,\"dx\":75,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0}]}";

    /**
     * Parsed by loadTemplate50403. Its alph and fit keys have no matching field in Region, so Gson
     * ignores them.
     */
    static String json50403 = "{\"id\":50403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":0},{\"posid\":1,\"dx\":50,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":0},{\"posid\":2,\"dx\":32,\"dy\":0,\"dw\":36,\"dh\":36,\"zd\":10,\"alph\":1.0,\"fit\":0}]}";

    /**
     * Parsed by loadTemplate60403; regions without a userInfo key get showInfoState 0.
     */
    static String json60403 = "{\"id\":60403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":0},{\"posid\":1,\"dx\":50,\"dy\":0,\"dw\":50,\"dh\":50,\"zd\":0,\"alph\":1.0,\"fit\":0},{\"posid\":2,\"dx\":50,\"dy\":50,\"dw\":50,\"dh\":50,\"zd\":0,\"alph\":1.0,\"fit\":0}]}";

    static String json30916 = "{\"id\":30916,\"pw\":9,\"ph\":16,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":100,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0},{\"posid\":1,\"dx\":66,\"dy\":64,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":2,\"dx\":66,\"dy\":44,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":3,\"dx\":66,\"dy\":24,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":1}]}";

    static String allTemplatesJson = "{\"templates\":[{\"id\":10403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":100,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":1,\"dx\":75,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":2,\"dx\":51,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":3,\"dx\":27,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":4,\"dx\":3,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":5,\"dx\":75,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":6,\"dx\":51,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0}]},{\"id\":20403,\"pw\":4,\"ph\":3,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":1,\"dx\":50,\"dy\":0,\"dw\":50,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0,\"userInfo\":1},{\"posid\":2,\"dx\":75,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":3,\"dx\":51,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":4,\"dx\":27,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":5,\"dx\":3,\"dy\":76,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0},{\"posid\":6,\"dx\":75,\"dy\":52,\"dw\":22,\"dh\":22,\"zd\":10,\"alph\":1.0,\"fit\":0}]},{\"id\":30916,\"pw\":9,\"ph\":16,\"regions\":[{\"posid\":0,\"dx\":0,\"dy\":0,\"dw\":100,\"dh\":100,\"zd\":0,\"alph\":1.0,\"fit\":0},{\"posid\":1,\"dx\":66,\"dy\":64,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":2},{\"posid\":2,\"dx\":66,\"dy\":44,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":2},{\"posid\":3,\"dx\":66,\"dy\":24,\"dw\":32,\"dh\":18,\"zd\":10,\"alph\":1.0,\"fit\":0,\"userInfo\":2}]}]}";

    /**
     * 解析json字符串，并缓存到该工具类处
     */
    public void addTemplateFromJson(String json) {
        Gson gson = new Gson();
        // Gson maps the JSON to Template and its regions, then the steps are the same as in
        // addTemplate.
        Template template = gson.fromJson(json, Template.class);
        template.sortRegion();

        TemplateListenerRegistry.TemplateTransform listener = listeners.getListener(template.id);

        // The transform edits the template in place; its return value is not used.
        if (listener != null)
            listener.transform(template);

        templates.put(template.id, template);
    }

    public void addTemplate(Template template) {
        template.sortRegion();
        TemplateListenerRegistry.TemplateTransform listener = listeners.getListener(template.id);
        if (listener != null)
            listener.transform(template);
        templates.put(template.id, template);
    }

    public Template getTemplate(int templateId) {
        return templates.get(templateId);
    }

    public void requestTemplates() {
        // Loads with no callback; the templates are still stored and pending actions still run.
        addLoadCallback(null);
    }

    /**
     * 请求模板，完成后回调callback
     */
    public void addLoadCallback(LoadCallback callback) {
        // With a cached result the callback runs synchronously here, and actions queued since the
        // last load run now as well.
        if (micTemplateParser != null) {
            onTemplatesParsed(micTemplateParser, callback);
        } else {
            // Each call without a cached result enqueues its own request carrying its own
            // callback.
            loadState = LoadState.requesting;
            TaskQueue.getInstance().add(createTemplateRequest(callback));
        }
    }

    @NonNull
    private MicTemplateRequest createTemplateRequest(LoadCallback callback) {
        // The request hands its parser to onTemplatesParsed together with this call's callback.
        return new MicTemplateRequest(parser -> onTemplatesParsed(parser, callback));
    }

    private void onTemplatesParsed(MicTemplateParser parser, LoadCallback callback) {
        // Failure resets state to none so a later call can request again. Success with null data
        // is handled the same way as failure.
        if (parser.isSuccess()) {
            if (parser.data != null) {
                micTemplateParser = parser;
                List<Template> list = parser.data.templates;
                // Each received template goes through addTemplate, so it is sorted and transformed
                // like inline ones.
                for (int i = 0; i < list.size(); i++) {
                    addTemplate(list.get(i));
                }
                loadState = LoadState.done;
                refreshCurrentTemplate();
                // Pending actions run before the caller's callback, each once, and are removed as
                // they run; the class-object lock is the one addPendingAction takes.
                if (loadCallbacks != null) {
                    synchronized (MicTemplateManager.class) {
                        Iterator<PendingAction> iterator = loadCallbacks.iterator();
                        while (iterator.hasNext()) {
                            iterator.next().execute();
                            iterator.remove();
                        }
                    }
                }
                if (callback != null)
                    callback.onSuccess();
            } else {
                loadState = LoadState.none;
                if (callback != null) callback.onFailure();
            }
        } else {
            loadState = LoadState.none;
            if (callback != null) callback.onFailure();
        }
    }

    public void addPendingAction(PendingAction callback) {
        // An action added after a load waits for the next successful load or the next
        // addLoadCallback or requestTemplates call.
        if (loadCallbacks == null)
            loadCallbacks = new ArrayList<>();
        synchronized (MicTemplateManager.class) {
            loadCallbacks.add(callback);
        }
    }

    /**
     * none before any request or after a failed one, requesting while a request is out, done after
     * a success.
     */
    public LoadState getLoadState() {
        return loadState;
    }

    public void loadTemplate50403() {
        // Parses the inline json50403 template and stores it the same way as a requested one.
        addTemplateFromJson(json50403);
    }

    public void loadTemplate60403() {
        addTemplateFromJson(json60403);
    }

    /**
     * onSuccess follows storing the templates and running pending actions; onFailure follows a
     * failed result or one with no data.
     */
    public interface LoadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Maps template ids to transforms; registering an id again replaces its transform, and one
     * transform may serve several ids.
     */
    public static class TemplateListenerRegistry {
        SparseArray<TemplateTransform> listeners = new SparseArray<>();

        public TemplateTransform getListener(int templateId) {
            return listeners.get(templateId);
        }

        public void registerListener(TemplateTransform transform, int... templateIds) {
            for (int i = 0; i < templateIds.length; i++) {
                listeners.put(templateIds[i], transform);
            }
        }

        interface TemplateTransform {
            Template transform(Template template);
        }
    }

    static class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which the JVM does once, under its
         * class initialization lock.
         */
        static MicTemplateManager instance = new MicTemplateManager();
    }

}
