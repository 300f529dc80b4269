/*
 * Runs the tracker from start to finish. init opens the page store, starts EventReporter, merges
 * app and device info into Analytics and starts device collection; the collection callbacks mark
 * the tracker initialised. track cleans up the params. It then records the event at once through
 * EventReporter when the app is debuggable or the name is in instantEvents, and queues it in
 * EventQueue otherwise or before init. EventReporter's flush calls uploadEvents, which sorts,
 * indexes, gzips, Base64-encodes and signs the batch. The upload callbacks clear the batch from
 * EventQueue's registry and requeue it on failure.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerCore extends Tracker{
    /**
     * An eager singleton, also returned by Tracker.getInstance.
     */
    public static final TrackerCore instance = new TrackerCore();
    /**
     * Set by init and null before it, which ConfigStore.isLogEnabled checks.
     */
    public static Context appContext;
    /**
     * Created lazily by getSessionId and then kept; generateSessionId replaces it.
     */
    public static String sessionId;
    public static String deviceId;
    /**
     * Set to true by either collection callback and to false when init throws; track and
     * EventReporter branch on it.
     */
    public static boolean initialized = false;
    // Events that are reported right away instead of being queued
    public static List instantEvents = new ArrayList();

    public static TrackerCore getInstance(){
        return instance;
    }

    public static Context getAppContext(){
        return appContext;
    }

    public static boolean isInitialized(){
        return initialized;
    }

    public boolean isLogEnabled(){
        return AppEnv.isLogEnabled();
    }

    @Override
    public void track(String eventName){
        if (eventName == null){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        track(eventName, null);
    }

    @Override
    public void track(String eventName, Map<String, Object> params){
        if (eventName == null){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        // Checked after the null name, so a disabled tracker drops every event, including ones
        // that would have been queued.
        if (!AppEnv.isEnabled()){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        // The params are cleaned before the branch, so queued and recorded events carry the same
        // values.
        Map sanitizedParams = sanitizeParams(params);

        // Before init, every event waits in EventQueue, whatever its name.
        if (!initialized){
            EventQueue.addEvent(eventName, sanitizedParams);
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return;
        }

        // After init, a debuggable build records every event at once, while a release build
        // records only the names in instantEvents; for example, in a release build a name not on
        // the list goes to EventQueue.
        if (isDebuggable(appContext) || instantEvents.contains(eventName)){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + eventName);
            recordEvent(eventName, sanitizedParams);
        }else{
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + eventName);
            EventQueue.addEvent(eventName, sanitizedParams);
        }
    }

    public final void recordEvent(String eventName, Map<String, Object> params){
        try {
            // A fresh map, so the name and common fields added below do not change the caller's
            // params.
            Map map = new HashMap();
            if (params != null){
                map.putAll(params);
            }
            // The event name is also put into the params under a StringDecryptor key, because
            // EventReporter stores only the params as JSON.
            map.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), eventName);
            addCommonParams(map);
            EventReporter.getInstance().report(new EventData(eventName, map));
        } catch (Throwable  t){
            if (TrackerCore.getInstance().isLogEnabled()){
                t.printStackTrace();
            }
        }
    }

    // Replaces NaN and infinite numbers with 0
    public final Map sanitizeParams(Map<String, Object> params){
        // Null and empty both give null, so an event without params carries null from here on.
        if (params == null || params.isEmpty()){
            return null;
        }
        Map result = new HashMap();
        for (Map.Entry<String, Object> entry : params.entrySet()){
            Object value = entry.getValue();
            // For example, {score: NaN, ratio: 1.5f, name: "x"} gives {score: 0, ratio: 1.5f,
            // name: "x"}; the replacement 0 is an Integer, whatever the original type was.
            if (value instanceof Double){
                Double val = (Double)value;
                if (val.isNaN() || val.isInfinite()){
                    result.put(entry.getKey(), 0);
                    continue;
                }
            }
            else if (value instanceof Float){
                Float val = (Float)value;
                if (val.isNaN() || val.isInfinite()){
                    result.put(entry.getKey(), 0);
                    continue;
                }
            }
            // Values of other types, including null values, pass through unchanged.
            result.put(entry.getKey(), value);
        }
        return result;
    }

    @Override
    public final void init(Context context, final ResultCallback listener){
        // Once initialized is set, a repeat call only answers onFailure; until a collection
        // callback sets it, a second call runs init again.
        if (initialized){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            if (listener != null){
                listener.onFailure();
            }
            return;
        }
        // A null context fails before any state is touched.
        if (context == null){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            if (listener != null){
                listener.onFailure();
            }
            return;
        }
        appContext = context;

        // The store and the flush worker start before the try, so they stay running even if the
        // rest of init throws.
        PageDatabase.getInstance(context);
        EventReporter.getInstance().start();

        try {
            reportDeviceInfo();

            PrefsStore.init();

            // initialized changes only inside these callbacks, so events tracked before one of
            // them runs are queued.
            DeviceInfoCollector.startCollection(new DeviceInfoCollector.JsonCallback(){
                @Override
                public void onSuccess(JSONObject jsonObject){
                    DebugLog.print(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + jsonObject);
                    initialized = true;

                    if (listener != null){ DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        listener.onSuccess();
                        // The start event is tracked after onSuccess, and only when a listener was
                        // given; because initialized is already true, it takes the post-init path.
                        track(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    }
                }
                @Override
                public void onError(String action){
                    DebugLog.print(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + action);
                    // A failed collection still marks the tracker initialised, so events are then
                    // recorded and uploaded, while the caller hears onFailure.
                    TrackerCore.setInitialized(true);

                    if (listener != null){ DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                        listener.onFailure();
                    }
                }
            });
        }catch (Throwable t){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + t.getMessage());
            // A throw during setup clears the flag, so a later init call can run again.
            initialized = false;
            if (listener != null){
                listener.onFailure();
            }
        }
    }

    public final void reportDeviceInfo(){
        try {
            JSONObject device = new JSONObject();
            // Each field goes under a StringDecryptor key, and the whole object is merged into the
            // Analytics reportKey slot, which uploadEvents sends with every batch.
            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getAppName());

            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getPackageName());

            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getVersionName());

            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getVersionCode());

            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getFirstInstallTime());

            // This field's value is a StringDecryptor constant, not a PackageInfoUtils call.
            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getOsVersion());

            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getLocale());
            device.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), PackageInfoUtils.getTimezone());

            Analytics.send(Analytics.Keys.reportKey, device);
        }catch (Throwable t){
            if (TrackerCore.getInstance().isLogEnabled()){
                t.printStackTrace();
            }
        }
    }

    public static void addCommonParams(Map<String, Object> params){
        // Adds the time in milliseconds, the session id and the device id, each under a
        // StringDecryptor key; an entry already under the same key is overwritten.
        params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), System.currentTimeMillis());
        params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), getSessionId());
        params.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), getDeviceId());
    }

    public static String getSessionId(){
        if (sessionId == null){
            generateSessionId();
        }
        return sessionId;
    }

    public static String generateSessionId(){
        // A new random UUID in upper case; calling this again gives the events after it a new
        // session id.
        sessionId = UUID.randomUUID().toString().toUpperCase();
        return sessionId;
    }

    // Built once, then the same for every event
    public static String getDeviceId(){
        // Held only in a static field, so a new process builds a new id, because buildDeviceId
        // mixes in the time and a random UUID.
        if (deviceId == null){
            deviceId = buildDeviceId();
        }
        return deviceId;
    }

    public static String buildDeviceId(){
        // Joins the time, a random UUID and the Build fields with StringDecryptor separators, then
        // hashes the result with DeviceInfoCollector.hashString.
        long timestamp = System.currentTimeMillis();
        String random = UUID.randomUUID().toString();
        String buildInfo = Build.BRAND + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + Build.MODEL + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + Build.HOST + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + Build.ID + StringDecryptor.decrypt(new byte[]{}, new byte[]{});

        String input = timestamp + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + random + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + buildInfo;
        return DeviceInfoCollector.hashString(input);
    }

    public static boolean isDebuggable(Context context){
        boolean debuggable = false;
        try {
            // FLAG_DEBUGGABLE is set for debuggable builds; a null context throws
            // NullPointerException here, and the catch turns that into false.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
                debuggable = true;
            }
        }catch (Exception e){
            debuggable = false;
        }
        return debuggable;
    }

    public static boolean setInitialized(boolean initStatus){
        // Returns the value it was given, so it can be used inside an expression.
        initialized = initStatus;
        return initStatus;
    }
    static {
        // Filled when the class loads, before any init, with names from StringDecryptor that track
        // compares against eventName.
        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        instantEvents.add(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

    }

    public static void uploadEvents(JSONArray events){
        try {
            // Any throw below is logged, and the batch goes no further.
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + events);

            // Indices are written into the event objects themselves; an empty result, such as
            // after indexing throws, ends the upload.
            JSONArray eventsWithIndex = assignIndices(events);

            if (eventsWithIndex.length() == 0){
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return;
            }
            JSONObject postContent = new JSONObject();
            // The post carries the Analytics objects for appKey and reportKey, plus the indexed
            // events; JSONObject.put with a null value leaves its key out.
            postContent.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), Analytics.getValue(Analytics.Keys.appKey));
            postContent.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), Analytics.getValue(Analytics.Keys.reportKey));
            postContent.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), eventsWithIndex);
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + postContent);
            // The body sent is the gzipped JSON in Base64, while the signature is computed over
            // the uncompressed post turned into a map.
            byte[] compressedBytes = GzipUtil.compress(postContent.toString());
            String gzPostContent = Base64Utils.encode(compressedBytes);
            // RequestSigner.sign takes a new timestamp and nonce each time, so every attempt gets
            // new headers.
            Map args = RequestSigner.sign(JsonUtils.toMap(postContent));
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + args);
            // Logging only: when the store is open, its page count is printed as well.
            if (PageDatabase.getExistingInstance() != null){
                DebugLog.print(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + postContent.length() + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + PageDatabase.getExistingInstance().getPageCount() + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + EventQueue.registry.size());
            }else{
                DebugLog.print(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + postContent.length() + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + EventQueue.registry.size());
            }
            HttpClient.postBody(StringConstants.uploadUrl, gzPostContent, args, new TrackerCallback(){
                @Override
                public void onSuccess(String result){
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + events.length() + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + result);
                    // On success only the registry entries are removed, because flush deleted the
                    // rows when it took them.
                    TrackerCore.removeEvents(events);
                }

                @Override
                public void onFailure(String error){
                    DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + error);

                    // On failure, rows still mapped in the registry are deleted, the events go
                    // back to EventQueue, and then their registry entries go. deleteStored has to
                    // run before removeEvents, because it looks rows up through the registry.
                    TrackerCore.deleteStored(events);
                    EventQueue.requeue(events);
                    TrackerCore.removeEvents(events);
                }
            });
        }catch (Throwable t){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + t);
        }
    }

    // Sorts events by time and stamps each with a persistent running index
    public static JSONArray assignIndices(JSONArray events){
        // Any throw ends the method with an empty array, and any counter steps already written
        // stay written.
        try {
            List<JSONObject> sortedEvents = new ArrayList<>();
            for (int i = 0; i < events.length(); i++){
                sortedEvents.add(events.getJSONObject(i));
            }
            // optLong gives 0 for an event without the time key, so such events sort first;
            // Collections.sort is stable, so events with equal times keep their batch order.
            Collections.sort(sortedEvents, new Comparator<JSONObject>(){
                @Override
                public int compare(JSONObject alfa, JSONObject beta){
                    long timeAlfa = alfa.optLong(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    long timeBeta = beta.optLong(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                    if (timeAlfa < timeBeta){
                        return -1;
                    }
                    if (timeAlfa > timeBeta){
                        return 1;
                    }
                    return 0;
                }
            });

            List<JSONObject> resultList = new ArrayList<>();
            for (int i = 0; i < sortedEvents.size(); i++){
                // The counter is read and written once per event, so indices keep rising across
                // batches; for example, a stored 7 and a batch of three gives 8, 9 and 10, and
                // stores 10.
                int index = PrefsStore.getInstance().getInt(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 0) + 1;
                PrefsStore.getInstance().putInt(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), index);

                JSONObject entry = sortedEvents.get(i);
                // The index is written into the same objects, so the caller's events array sees it
                // too.
                entry.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), index);
                resultList.add(entry);
            }
            return new JSONArray(resultList);

        }catch (Throwable t){
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + t);
        }
        // Reached only after a throw; the empty array tells uploadEvents to stop.
        return new JSONArray();
    }

    public static void deleteStored(JSONArray events){
        TrackerCore.deleteStoredRows(events);
    }

    public static void removeEvents(JSONArray events){
        removeEventsFromRegistry(events);
    }

    public static void deleteStoredRows(JSONArray events){
        // With no open store there is nothing to delete.
        if (PageDatabase.getExistingInstance() == null){
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < events.length(); i++){
            // A row id is collected only for an event whose id is still in the registry; other
            // events are skipped.
            JSONObject event = events.optJSONObject(i);
            if (event.has(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))){
                String eventId = event.optString(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (EventQueue.registry.containsKey(eventId)){
                    ids.add(EventQueue.registry.get(eventId));
                }
            }
        }
        // One deleteIds call covers the whole batch, and the count it returns is only logged.
        int deletedCount = PageDatabase.getExistingInstance().deleteIds(ids);
        DebugLog.print(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + deletedCount + StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
    }

    public static void removeEventsFromRegistry(JSONArray events){
        // Drops each event's registry entry, so the map does not keep the row ids of finished
        // uploads.
        for (int i = 0; i < events.length(); i++){
            JSONObject event = events.optJSONObject(i);
            if (event.has(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))){
                String eventId = event.optString(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (EventQueue.registry.containsKey(eventId)){
                    EventQueue.registry.remove(eventId);
                }
            }
        }
    }


}
