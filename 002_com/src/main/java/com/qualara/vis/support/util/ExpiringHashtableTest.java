/*
 * Exercises ExpiringHashtable, a Hashtable whose entries are expected to disappear once a minimum
 * life has passed, with purging on a set interval in seconds. Each test builds its own table, sets
 * minLife and purgeInterval, then checks single-key expiry, bulk inserts, or concurrent puts and
 * gets, and ends with clean(). testThreadSafe runs PutThread and GetThread workers against one
 * shared table and polls their done flags once a second until all have finished or
 * SECS_TO_COMPLETION polls pass.
 */
package com.qualara.vis.support.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class ExpiringHashtableTest extends TestCase {

    public ExpiringHashtableTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(ExpiringHashtableTest.class);
    }

    public static Test suite() {
        return new TestSuite(ExpiringHashtableTest.class);
    }

    protected void setUp() {
    }

    public synchronized void testGet1() {
        try {
            ExpiringHashtable testObject = new ExpiringHashtable();
            Object key = "Hello";
            Object value = "World";
            testObject.setMinLife(2); // seconds
            testObject.setPurgeInterval(1); // seconds
            testObject.put(key, value);
            // The value must be readable at once, before any purge can run.
            assertEquals("key != value", value, testObject.get(key));

            // 3000 ms is the 2 s minimum life plus one 1 s purge interval, after which the entry
            // is expected gone.
            Thread.sleep(3000);
            assertTrue("value should have been removed", (testObject.get(key) == null));
            testObject.clean();
        } catch (Exception e) {
            e.printStackTrace();
            fail("Didn't expire value");
        }
    }

    public synchronized void testGet2() {
        try {
            ExpiringHashtable testObject = new ExpiringHashtable();
            Object key = "Hello";
            Object value = "World";
            testObject.setMinLife(1); // seconds
            testObject.setPurgeInterval(1); // seconds
            testObject.put(key, value);
            assertEquals("key != value", value, testObject.get(key));
            // Ten reads 20 ms apart take about 200 ms, well under the 1 s life, so every one must
            // still find the value.
            for (int i = 0; i < 10; i++) {
                assertTrue("value should still be there", (testObject.get(key) != null));
                Thread.sleep(20);
            }
            // About 200 ms plus 1200 ms is about 1.4 s, past the 1 s life; this test does not set
            // resetOnGet, so the earlier reads are expected not to keep the entry.
            Thread.sleep(1200);
            assertTrue("value should have been removed", (testObject.get(key) == null));
            testObject.clean();
        } catch (Exception e) {
            e.printStackTrace();
            fail("Didn't expire value");
        }
    }

    /** Puts many entries to check that no exception (such as running out of memory) occurs. */
    public synchronized void testPut0() {
        try {
            ExpiringHashtable testObject = new ExpiringHashtable();
            testObject.setMinLife(2); // seconds
            testObject.setPurgeInterval(1);  // seconds

            // 10000 distinct Integer keys all go in within the 2 s life, so the table holds all of
            // them at once.
            for (int i = 0; i < 10000; i++) {
                testObject.put(new Integer(i), "test");
            }
            testObject.clean();
        } catch (Exception e) {
            e.printStackTrace();
            fail("Unable to pass test: put");
        }
    }

    public void testThreadSafe() {
        ExpiringHashtable testObject = new ExpiringHashtable();
        testObject.setMinLife(5);
        testObject.setPurgeInterval(1);
        // With resetOnGet set, the getters' reads are expected to refresh entries; the 5 s life
        // also outlasts the short worker runs.
        testObject.setResetOnGet(true);
        PutThread[] puters = new PutThread[NUMBER_PUT_THREADS];
        GetThread[] getters = new GetThread[NUMBER_GET_THREADS];
        for (int i = 0; i < NUMBER_PUT_THREADS; i++) {
            puters[i] = new PutThread(testObject);
        }
        for (int i = 0; i < NUMBER_GET_THREADS; i++) {
            getters[i] = new GetThread(testObject);
        }
        // Starts are spaced DELAY_BETWEEN_STARTS ms apart, so each PutThread seeds its Random from
        // a later clock reading.
        for (int i = 0; i < NUMBER_PUT_THREADS; i++) {
            puters[i].start();
            try {
                Thread.sleep(DELAY_BETWEEN_STARTS);
            } catch (InterruptedException e) {
            }
        }
        for (int i = 0; i < NUMBER_GET_THREADS; i++) {
            getters[i].start();
            try {
                Thread.sleep(DELAY_BETWEEN_STARTS);
            } catch (InterruptedException e) {
            }
        }
        boolean working = false;
        // Each pass sleeps one second and then scans the flags; working stays true while any
        // thread has not finished, so the loop gives up after SECS_TO_COMPLETION passes.
        for (int i = 0; i < SECS_TO_COMPLETION; i++) {
            working = false;
            try {
                Thread.sleep(1000);
            } catch(InterruptedException e) {}
            // This loop checks each putter and the getter with the same index; the next loop
            // covers all NUMBER_GET_THREADS getters.
            for (int j = 0; j < NUMBER_PUT_THREADS; j++) {
                working = (working || !puters[j].done || !getters[j].done);
                if (working) {
                    break;
                }
            }
            if (!working) {
                for (int j = 0; j < NUMBER_GET_THREADS; j++) {
                    working = (working || !getters[j].done);
                    if (working) {
                        break;
                    }
                }
                if (!working) {
                    break;
                }
            }
        }
        testObject.clean();
        // working is false only if some pass found every putter and getter done.
        assertTrue("All of the threads should have finished by now!", !working);
    }

    public synchronized void testClean() {
        // there is not a way to fail this
        ExpiringHashtable testObject = new ExpiringHashtable();
        testObject.clean();
    }

    public synchronized void testFinalize() {
        // there is not a way to fail this
        ExpiringHashtable testObject = new ExpiringHashtable();
        try {
            // finalize() is called directly; catching Throwable absorbs whatever it may throw.
            testObject.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * Adds PUT_THREAD_ITERATIONS random Long key/value pairs to the shared table, pausing
     * PUT_THREAD_SLEEP ms between puts, then sets done.
     */
    private class PutThread extends Thread {

        Hashtable puttee;
        boolean done;

        private PutThread(Hashtable puttee) {
            this.puttee = puttee;
            done = false;
        }

        public void run() {
            // Random 64-bit keys make collisions between threads unlikely, so most puts add new
            // entries.
            Random random = new Random(System.currentTimeMillis());
            for (int i = 0; i < PUT_THREAD_ITERATIONS; i++) {
                Long key = new Long(random.nextLong());
                Long value = new Long(random.nextLong());
                puttee.put(key, value);
                try {
                    this.sleep(PUT_THREAD_SLEEP);
                } catch (InterruptedException e) {
                }
            }
            done = true;
        }
    }

    /**
     * Repeatedly enumerates the table's current keys and reads each one while putters may be
     * adding entries at the same time.
     */
    private class GetThread extends Thread {

        Hashtable gettee;
        boolean done;

        private GetThread(Hashtable gettee) {
            this.gettee = gettee;
            done = false;
        }

        public void run() {
            for (int i = 0; i < GET_THREAD_ITERATIONS; i++) {
                Enumeration elements = gettee.keys();
                while (elements.hasMoreElements()) {
                    Object key = elements.nextElement();
                    gettee.get(key);
                    // Yielding after each read lets other threads interleave with the enumeration.
                    Thread.yield();
                }
                try {
                    this.sleep(GET_THREAD_SLEEP);
                } catch (InterruptedException e) {
                }
            }
            done = true;
        }
    }
    // This is for the synchronization test.
    private static final int NUMBER_PUT_THREADS = 4;
    /**
     * Five getters per putter, 20 in all.
     */
    private static final int NUMBER_GET_THREADS = 5 * NUMBER_PUT_THREADS;
    private static final int SECS_TO_COMPLETION = 60;
    private static final int DELAY_BETWEEN_STARTS = 5;
    private static final int PUT_THREAD_SLEEP = 30;
    private static final int GET_THREAD_SLEEP = 10;
    private static final int PUT_THREAD_ITERATIONS = 5;
    private static final int GET_THREAD_ITERATIONS = 5;
}
