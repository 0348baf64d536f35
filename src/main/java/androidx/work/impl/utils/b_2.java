/*
 * Returns a job scheduler id kept within the inclusive range from minId to maxId, read from the
 * next_job_scheduler_id counter in the IdGenerator's WorkDatabase. A counter value inside the
 * range is returned as is. Outside it, minId is returned and the stored counter becomes minId + 1.
 */
package androidx.work.impl.utils;

import androidx.work.impl.WorkDatabase;

import java.util.concurrent.Callable;

public final class b_2 implements Callable {
    public final IdGenerator a;
    public final int b;
    public final int c;

    public b_2(IdGenerator idGenerator, int minId, int maxId) {
        this.a = idGenerator;
        this.b = minId;
        this.c = maxId;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        WorkDatabase workDatabase = this.a.a;
        int peekNextId = IdGeneratorKt._access$nextId(workDatabase, "next_job_scheduler_id");
        int i = this.b;
        int i2 = this.c;
        // Both bounds are inclusive: for range 0 to 10, a counter of 5 returns 5, while 12 returns
        // 0 and stores 1.
        if (i <= peekNextId && peekNextId <= i2) {
            return Integer.valueOf(peekNextId);
        }
        // Out of range: restart the sequence just after the lower bound.
        IdGeneratorKt._access$updatePreference(workDatabase, "next_job_scheduler_id", i + 1);
        return Integer.valueOf(i);
    }
}
