/*
 * Moves events from memory into the page store, and from the store to the uploader. report, and
 * EventQueue's changes made under the lock, record each event as gzipped JSON; events that arrive
 * before PageDatabase is open wait in pending. start schedules flush on one worker thread. Each
 * flush records the pending events and the init backlog, then takes up to BATCH stored rows,
 * deletes them, maps each event id to its row and uploads the batch. All queue and store work runs
 * under one ReentrantLock.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Records events (gzipped JSON, one a row) through PageDatabase and, once the tracker is initialised,
 * takes the stored rows in batches and hands them to TrackerCore.uploadEvents.
 */
public class EventReporter {
    /**
     * The most rows taken per flush; for example, a store of 120 rows drains over three flushes of
     * 50, 50 and 20.
     */
    public static final int BATCH = 50;
    /**
     * The delay between the end of one flush and the start of the next.
     */
    public static final long PERIOD_MS = 5000;
    /** The event-id key that TrackerCore reads back: a hidden string. */
    public static final String EVENT_ID = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
    /**
     * An eager singleton, built when the class loads.
     */
    public static final EventReporter instance = new EventReporter();

    /**
     * Reentrant, so reportUnderLock and record can run inside code that already holds the lock.
     */
    public final ReentrantLock lock = new ReentrantLock();
    /** Events given before the page store was opened. */
    public final List<EventData> pending = new ArrayList<>();
    /** True once the events that waited for init in EventQueue are recorded. */
    public boolean backlogRecorded;
    /**
     * Created once by start, and null until then.
     */
    public ScheduledExecutorService worker;

    public static EventReporter getInstance() {
        return instance;
    }

    /**
     * The lock EventQueue takes before it changes its queue. Once the tracker is initialised, EventQueue stores each
     * event it queues itself, so the events that waited for init are recorded before the first of those joins them.
     */
    public Lock getLock() {
        // After init, the first call from a thread that does not already hold the lock empties
        // EventQueue into the store; later calls just return the lock.
        if (!backlogRecorded && TrackerCore.isInitialized() && !lock.isHeldByCurrentThread()) {
            lock.lock();
            try {
                reportUnderLock(null);
            } finally {
                lock.unlock();
            }
        }
        return lock;
    }

    public synchronized void start() {
        // The synchronized null check makes repeated start calls create just one worker. The first
        // run comes after 500 ms, then each run starts PERIOD_MS after the last one ends, so
        // flushes never overlap.
        if (worker == null) {
            worker = Executors.newSingleThreadScheduledExecutor();
            worker.scheduleWithFixedDelay(this::flush, 500, PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void report(EventData ed) {
        lock.lock();
        try {
            record(ed);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Called with the lock held: records one event or, given null, empties EventQueue's queue. Events queued
     * before init are recorded, once; those queued after it were stored by EventQueue already.
     */
    public void reportUnderLock(EventData ed) {
        if (ed != null) {
            record(ed);
            return;
        }
        // The queue is copied before it is cleared, so EventQueue is emptied even when the backlog
        // has already been recorded and the copy is dropped.
        List<EventData> queued = new ArrayList<>(EventQueue.getQueue());
        EventQueue.clear();
        if (!backlogRecorded) {
            for (EventData e : queued) {
                record(e);
            }
            // Set from isInitialized, so a call made before init leaves the flag false and a later
            // call records again.
            backlogRecorded = TrackerCore.isInitialized();
        }
    }

    void record(EventData ed) {
        // An event without params is dropped without any log.
        if (ed == null || ed.params == null) {
            return;
        }
        if (!PageDatabase.isInitialized()) {
            // Until the store opens, events wait here, and flush records them later.
            pending.add(ed);
            return;
        }
        try {
            long row = PageDatabase.instance.insert(GzipUtil.compress(new JSONObject(ed.params).toString()));
            // A result of -1 is treated as not stored: the event is logged and dropped, with no
            // retry.
            if (row == -1L) {
                DebugLog.logError("not stored: " + ed.name);
            }
        } catch (Throwable t) {
            DebugLog.logError("not stored: " + ed.name + " " + t);
        }
    }

    /** Records what waits, then uploads one batch of stored events; the rows leave the store as they are taken. */
    public void flush() {
        // Does nothing until both the tracker and the store are up, so scheduled runs before then
        // are no-ops.
        if (!TrackerCore.isInitialized() || !PageDatabase.isInitialized()) {
            return;
        }
        JSONArray batch = new JSONArray();
        lock.lock();
        try {
            // Pending events are stored first, so they can join this batch.
            List<EventData> early = new ArrayList<>(pending);
            pending.clear();
            for (EventData e : early) {
                record(e);
            }
            if (!backlogRecorded) {
                reportUnderLock(null);
            }
            PageDatabase db = PageDatabase.instance;
            List<Long> taken = new ArrayList<>();
            // Reads page 1 every time; because the taken rows are deleted before the lock is
            // released, the next flush sees the rows after them.
            for (PayloadData row : db.getPage(1, BATCH)) {
                taken.add(row.getId());
                try {
                    JSONObject event = new JSONObject(GzipUtil.decompress(row.getData()));
                    batch.put(event);
                    // Maps the event id to its row id, so the upload callbacks can find the row
                    // again by event id.
                    EventQueue.registry.put(event.optString(EVENT_ID), row.getId());
                } catch (Throwable t) {
                    // An unreadable row is still deleted, because its id was added to taken before
                    // decoding.
                    DebugLog.logError("unreadable row " + row + " " + t);
                }
            }
            // Rows leave the store as soon as they are read, before the upload runs.
            db.deleteIds(taken);
        } catch (Throwable t) {
            DebugLog.logError(t.toString());
        } finally {
            lock.unlock();
        }
        // The upload runs outside the lock, so network time does not block event recording.
        if (batch.length() > 0) {
            EventQueue.removeSent(batch);
            TrackerCore.uploadEvents(batch);
        }
    }
}
