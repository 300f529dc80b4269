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

    public static ConcurrentHashMap registry = new ConcurrentHashMap();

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
        Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));

        Lock initLock = EventReporter.getInstance().getLock();
        initLock.lock();
        try {
            // Проверка размера до попытки добавить
            if (queue.size() >= 20) {
                Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                EventReporter.getInstance().reportUnderLock(ed);
                return;
            }

            boolean added = offer(ed);
            if (added) {
                Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                if (queue.size() >= 20) {
                    // Обработаем очередь, если она полная
                    EventReporter.getInstance().reportUnderLock(null);
                }
            } else {
                Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            }
        } finally {
            initLock.unlock();
        }
    }

    public static boolean sendEvent(EventData revent) {
        try {
            if (revent == null || revent.params == null) {
                Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                return false;
            }

            if (SdkCore.getSender() == null) {
                return false;
            }

            Map<String, Object> params = revent.params;
            JSONObject data = new JSONObject(params);
            String s = data.toString();

            if (TextUtils.isEmpty(s)) {
                String msg = revent.name + StringCipher.decrypt(new byte[]{}, new byte[]{});
                Logger.info(msg);
                return false;
            }
            byte[] gzipped = GzipUtil.compress(s);
            long result = SdkCore.getSender().send(gzipped);

            String msg = StringCipher.decrypt(new byte[]{}, new byte[]{}) + revent.name +
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + result +
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + data;
            Logger.debug(msg);
            return result != -1L;
        } catch (Throwable e) {
            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
            return false;
        }
    }

    public static void handleEvent(EventData ed) {
        Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));

        Lock initLock = EventReporter.getInstance().getLock();
        initLock.lock();
        try {
            int workerQueueSize = 0;

            if (SdkCore.getSender() != null) {
                workerQueueSize = SdkCore.getSender().getQueueSize();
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
                isQueuesOverflow = queue.size() >= 20 ||
                        workerQueueSize >= 20;

                if (isQueuesOverflow) {
                    EventReporter.getInstance().reportUnderLock(null);
                }
                return;
            }

            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        } finally {
            initLock.unlock();
        }
    }

    public static boolean addAndSend(EventData ed) {
        boolean addQueue = offer(ed);
        boolean sent = sendEvent(ed);
        return addQueue || sent;
    }

    public static void addEvent(String eventName, Map<String, Object> eventMap) {
        Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}) + eventName);

        Map<String, Object> eventParams = new HashMap<>();

        if (eventMap != null) {
            eventParams.putAll(eventMap);
        }

        eventParams.put(StringCipher.decrypt(new byte[]{}, new byte[]{}), eventName);

        SdkContext.addGlobalParams(eventParams);
        EventData eventData = new EventData(eventName, eventParams);
        if (!SdkCore.isInitialized()) {
            addToQueue(eventData);
            return;
        }

        handleEvent(eventData);
    }

    public static int size() {
        return queue.size();
    }

    public static boolean offer(EventData ed) {
        if (ed == null) {
            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }
        if (ed.params == null) {
            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }
        if (queue == null) {
            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return false;
        }

        try {
            // Проверяем размер до попытки добавить
            if (queue.size() >= 20) {
                EventLog.warn(StringCipher.decrypt(new byte[]{}, new byte[]{}) + ed.name);
                return false;
            }

            boolean offered = queue.offer(ed);
            if (offered) {
                // Сохраняем ссылку по ключу если он есть
                String key = (String) ed.params.get(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                if (key != null) {
                    eventsByKey.put(key, ed);
                }
                Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}) +
                        ed.name +
                        StringCipher.decrypt(new byte[]{}, new byte[]{}) +
                        ed.params);
            } else {
                Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}) + ed.name);
            }
            return offered;
        } catch (Throwable e) {
            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}) +
                    ed.name + StringCipher.decrypt(new byte[]{}, new byte[]{}) +
                    e.getMessage());
            return false;
        }
    }

    public static Queue<EventData> getQueue() {
        return queue;
    }

    /**
     * Очистить очередь
     */
    public static void clear() {
        Lock locker = EventReporter.getInstance().getLock();
        locker.lock();
        try {
            queue.clear();
            eventsByKey.clear();
            Logger.debug(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        } finally {
            locker.unlock();
        }
    }

    /**
     * Удалить конкретное событие из очереди по ключу
     */
    public static boolean remove(String key) {
        if (key == null) {
            return false;
        }

        Lock locker = EventReporter.getInstance().getLock();
        locker.lock();
        try {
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
                if (ed == null || !ed.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                    continue;
                }

                String key = ed.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                if (key == null) {
                    continue;
                }
                if (!remove(key)) {
                    Logger.info(key + StringCipher.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    count++;
                }
            }
            Logger.info(StringCipher.decrypt(new byte[]{}, new byte[]{}) + count + StringCipher.decrypt(new byte[]{}, new byte[]{}));
        } finally {
            locker.unlock();
        }
    }
}
