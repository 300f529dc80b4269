/*
 * Holds tracking events in a bounded in-memory queue of 20 and also writes them as gzipped JSON
 * pages into PageDatabase. addEvent builds the params map and routes the event: to addToQueue
 * before TrackerCore is initialised, and to handleEvent after. When either store reaches 20, the
 * event goes to EventReporter.reportUnderLock instead, and a null report is made once a store
 * fills up. The static queue and the eventsByKey index are shared state, and every method that
 * changes them takes the lock owned by EventReporter. removeSent and requeue complete the cycle
 * after an upload by dropping delivered events or handing failed ones back to the reporter.
 */
package unnamed;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Очередь для хранения событий до момента инициализации
 */
public class EventQueue {

    public static ConcurrentHashMap<String, Long> registry = new ConcurrentHashMap<>();

    /**
     * Очередь ограниченного размера (не можем хранить неограниченно много событий)
     */
    public static volatile Queue<EventData> queue = new ArrayBlockingQueue<EventData>(20);

    /**
     * Потокобезопасная Map для хранения событий по ключам (для возможности удаления)
     */
    public static final Map<String, EventData> eventsByKey = new ConcurrentHashMap<>();

    /**
     * Добавить событие в очередь
     */
    public static void addToQueue(EventData ed) {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        // The size check and the offer must happen as one step with respect to the other methods
        // that change the queue, so the reporter's shared lock is held across both.
        Lock initLock = EventReporter.getInstance().getLock();
        initLock.lock();
        try {
            // Проверка размера до попытки добавить
            if (queue.size() >= 20) {
                // With 20 events already held, the new event is passed straight to the reporter
                // rather than being dropped.
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                EventReporter.getInstance().reportUnderLock(ed);
                return;
            }

            boolean added = offer(ed);
            // offer also refuses a null event or null params, and that case lands in the else
            // branch where the event is only logged.
            if (added) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (queue.size() >= 20) {
                    // Обработаем очередь, если она полная
                    EventReporter.getInstance().reportUnderLock(null);
                }
            } else {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            }
        } finally {
            initLock.unlock();
        }
    }

    /**
     * Serialises the params as JSON, gzips the text and inserts it as one database page. It
     * returns true only when insert does not report -1. It returns false without storing anything
     * when the event or its params are null, when no database instance exists, or on any
     * exception.
     */
    public static boolean sendEvent(EventData queuedEvent) {
        try {
            if (queuedEvent == null || queuedEvent.params == null) {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                return false;
            }

            // With no existing database, nothing is persisted here and false is returned, so the
            // in-memory queue is the only copy.
            if (PageDatabase.getExistingInstance() == null) {
                return false;
            }

            Map<String, Object> params = queuedEvent.params;
            JSONObject data = new JSONObject(params);
            String s = data.toString();

            if (TextUtils.isEmpty(s)) {
                String msg = queuedEvent.name + StringDecryptor.decrypt(new byte[]{}, new byte[]{});
                DebugLog.print(msg);
                return false;
            }
            byte[] gzipped = GzipUtil.compress(s);
            // -1 is the only result treated as a failed insert, and any other value counts as
            // success.
            long result = PageDatabase.getExistingInstance().insert(gzipped);

            String msg = StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + queuedEvent.name +
                    StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + result +
                    StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + data;
            DebugLog.log(msg);
            return result != -1L;
        } catch (Throwable e) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
            return false;
        }
    }

    /**
     * Used once the tracker is initialised. Under the shared lock, it compares both the in-memory
     * queue size and the database page count against 20. If either is at the limit, the event goes
     * to the reporter; otherwise it is queued and persisted through addAndSend.
     */
    public static void handleEvent(EventData ed) {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));

        Lock initLock = EventReporter.getInstance().getLock();
        initLock.lock();
        try {
            // Stays 0 when no database exists, so only the in-memory queue can cause overflow in
            // that case.
            int workerQueueSize = 0;

            if (PageDatabase.getExistingInstance() != null) {
                workerQueueSize = PageDatabase.getExistingInstance().getPageCount();
            }

            boolean isQueuesOverflow = queue.size() >= 20 ||
                    workerQueueSize >= 20;

            // Если одна из очередей заполнена, событие передаётся репортёру
            if (isQueuesOverflow) {
                EventReporter.getInstance().reportUnderLock(ed);
                return;
            }

            boolean sent = addAndSend(ed);
            if (sent) {
                // workerQueueSize is not re-read, so only growth of the in-memory queue changes
                // the result. For example, with 19 queued and 5 pages, the first check is false,
                // addAndSend makes the queue 20, and this check becomes true, triggering a null
                // report.
                isQueuesOverflow = queue.size() >= 20 ||
                        workerQueueSize >= 20;

                if (isQueuesOverflow) {
                    EventReporter.getInstance().reportUnderLock(null);
                }
                return;
            }

            // Reached when neither the offer nor the database insert succeeded, so the event is
            // only logged.
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        } finally {
            initLock.unlock();
        }
    }

    /**
     * Both steps always run: the event is offered to the in-memory queue and also written to the
     * database, so it may end up in both places. The result is true if either step succeeded.
     */
    public static boolean addAndSend(EventData ed) {
        boolean addQueue = offer(ed);
        boolean sent = sendEvent(ed);
        return addQueue || sent;
    }

    /**
     * Copies the caller's map so that map itself is not modified, then adds the event name and the
     * common params. The event then goes to addToQueue or handleEvent depending on whether
     * TrackerCore is initialised.
     */
    public static void addEvent(String eventName, Map<String, Object> eventMap) {
        DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + eventName);

        Map<String, Object> eventParams = new HashMap<>();

        if (eventMap != null) {
            eventParams.putAll(eventMap);
        }

        // Put after putAll, so the name overrides any entry under the same key in the caller's
        // map.
        eventParams.put(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), eventName);

        TrackerCore.addCommonParams(eventParams);
        EventData eventData = new EventData(eventName, eventParams);
        if (!TrackerCore.isInitialized()) {
            addToQueue(eventData);
            return;
        }

        handleEvent(eventData);
    }

    public static int size() {
        return queue.size();
    }

    /**
     * Adds to the bounded queue without taking the lock itself; addToQueue and handleEvent call it
     * while holding that lock. It returns false for a null event, null params, a null queue or a
     * full queue. On success, an event whose params carry a key entry is indexed in eventsByKey so
     * that remove can find it.
     */
    public static boolean offer(EventData ed) {
        if (ed == null) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }
        if (ed.params == null) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }
        if (queue == null) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }

        try {
            // Проверяем размер до попытки добавить
            if (queue.size() >= 20) {
                DebugLog.logError(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + ed.name);
                return false;
            }

            boolean offered = queue.offer(ed);
            if (offered) {
                // Сохраняем ссылку по ключу если он есть
                String key = (String) ed.params.get(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (key != null) {
                    // A duplicate key replaces the earlier index entry, so the earlier event stays
                    // queued but can no longer be removed by key.
                    eventsByKey.put(key, ed);
                }
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                        ed.name +
                        StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                        ed.params);
            } else {
                DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + ed.name);
            }
            return offered;
        } catch (Throwable e) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                    ed.name + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) +
                    e.getMessage());
            return false;
        }
    }

    /**
     * Returns the live queue, so changes made through this reference bypass the lock and the key
     * index.
     */
    public static Queue<EventData> getQueue() {
        return queue;
    }

    /**
     * Очистить очередь
     */
    public static void clear() {
        // The queue and the key index are emptied together under the lock so they stay consistent
        // with each other.
        Lock locker = EventReporter.getInstance().getLock();
        locker.lock();
        try {
            queue.clear();
            eventsByKey.clear();
            DebugLog.log(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        } finally {
            locker.unlock();
        }
    }

    /**
     * Удалить конкретное событие из очереди по ключу
     */
    public static boolean remove(String key) {
        // A null key returns false without taking the lock.
        if (key == null) {
            return false;
        }

        Lock locker = EventReporter.getInstance().getLock();
        locker.lock();
        try {
            // The index is consulted first, and the event is then removed from the queue by object
            // equality. The index entry is dropped only if the queue actually held that event.
            EventData ed = eventsByKey.get(key);

            if (ed == null) {
                return false;
            }

            if (!queue.remove(ed)) {
                return false;
            }
            eventsByKey.remove(key);
            return true;
        } finally {
            locker.unlock();
        }
    }

    /**
     * Takes a batch of sent events as JSON objects. For each object that carries the key field, it
     * removes the matching queued event and counts the successes for the log. Elements that are
     * not objects or that lack the key are skipped.
     */
    public static void removeSent(JSONArray sent) {
        if (sent == null || sent.length() == 0) {
            return;
        }

        Lock locker = EventReporter.getInstance().getLock();
        locker.lock();
        try {
            int count = 0;
            for (int i = 0; i < sent.length(); i++) {
                JSONObject ed = sent.optJSONObject(i);
                if (ed == null || !ed.has(StringDecryptor.decrypt(new byte[]{}, new byte[]{}))) {
                    continue;
                }

                String key = ed.optString(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                if (key == null) {
                    continue;
                }
                // remove takes the same lock again while it is held here, so this path needs a
                // lock that allows reentry.
                if (!remove(key)) {
                    DebugLog.print(key + StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    count++;
                }
            }
            DebugLog.print(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + count + StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        } finally {
            locker.unlock();
        }
    }

    /** Puts the events of a batch whose upload failed back into the store, to go with a later batch. */
    public static void requeue(JSONArray events) {
        // events must not be null. Each object element is converted back to a params map and
        // reported with a null name; elements that are not objects are skipped.
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event != null) {
                EventReporter.getInstance().report(new EventData(null, JsonUtils.toMap(event)));
            }
        }
    }
}
