package com.lanvadex.generator.app;

/**
  * Implementation of a counting semaphore. The purpose of a counting semaphore
  * is to restrict access to a certain number of threads.
  */

public class Semaphore {

    /**
     * May start at zero or below; take then blocks until enough releases bring it to 1 or more.
     */
    private int permits = 0;
    private int waiting = 0;

    /**
      * Constructor.
      * @param count The number of allowed resources
      */

    public Semaphore(int count) {
        permits = count;
        waiting = 0;
    }

    /**
      * Take up a permit. This call may block if no permits are available.
      * @param timeout The time in milliseconds to wait for a permit;
      * 0 waits until one becomes available
      * @return <b>true</b> if a permit was acquired, otherwise <b>false</b>
      * @exception InterruptedException Thrown if another thread interrupts
      * this one while it is blocking
      */

    public synchronized boolean take(int timeout) throws InterruptedException {
        // Looping after wait guards against spurious wakeups and against another thread taking the
        // permit first.
        do {
            if (permits >= 1){
                permits--;
                return true;
            }
            else {
                try {
                    // waiting counts blocked threads so release only notifies when someone is
                    // waiting; finally keeps the count right on interrupt.
                    waiting++;
                    wait(timeout);
                }
                finally {
                    waiting--;
                }
            }
        } while (timeout == 0 || permits >= 1);
        // With a nonzero timeout, false is returned after one wait that ends with no permit, even
        // if the wake was spurious.
        return false;
    }

    /**
      * Take up a permit. This call may block if no permits are available.
      * @return <b>true</b> if a permit was acquired, otherwise <b>false</b>
      * @exception InterruptedException Thrown if another thread interrupts
      * this one while it is blocking
      */

    public synchronized boolean take() throws InterruptedException {
        return take(0);
    }

    /**
      * Return a permit. This will notify one blocking thread that a permit
      * has become available
      */

    public synchronized void release() {
        // Release never checks an upper bound, so extra releases raise permits above the initial
        // count.
        permits++;
        if (waiting > 0) {
            notify();
        }
    }

}
