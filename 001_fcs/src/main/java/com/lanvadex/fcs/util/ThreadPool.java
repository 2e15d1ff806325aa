package com.lanvadex.fcs.util;

import com.lanvadex.fcs.client.NetConnection;

import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

public class ThreadPool {

	/**
	 * Minimum number to number of threads in this thread pool.  When a
	 * this thread goes idle, it budges itself from the pool if the active 
	 * thread count exceeds <code> minThreads </code>.
	 * <p>
	 * Default <code> minThreads = 1 </code>
	 */
	public int minThreads = 1;

	/**
	 * Maximum number to number of threads in this thread pool.  When a new
	 * task is added the active thread count is checked and if the value is
	 * less than <code>maxThreads</code> a new thread is created and delegated
	 * to.  A new thread is automatically created when there are no idle
	 * threads in the pool.
	 * <p>
	 * Defaults <code>maxThreads = 5</code>
	 	 */
	public int maxThreads = 5;

	/**
	 * Number of active threads in the pool.
	 
	 */
	public int activeThreads = 0;

	/**
	 * Number of waiting threads in the pool.
	 
	 */
	public int idleThreads = 0;

	/**
	 * When the thread has been idle for more than <code>maxIdleMillis</code>
	 * it may kill itself.  This is true for all threads >
	 * <code>minThreads<code>.
	 * <p>
	 * <code>maxIdleMillis</code> has a default value of <code>5000</code> ms or
	 * 5 seconds.  Set to a negative value to disable killing of idle threads.
	 * <p>
	 * See <code>PoolThread</code>
	 
	 */
	public int maxIdleMillis = 5000;

	/**
	 * Name of the pool, also used as the name of its threads.
	 */
	public String name = null;

	private static LogChannel logChannel = null;

	/**
	 * Pending <code>Runnable</code> to be run.
	 * 
	 	 */
	public List tasks = new LinkedList();

	/**
	 * Reference to created thread pools.  Weak hash is used to make sure any
	 * thread pool's <code>ThreadPool.get()</code> wrapper is referenced
	 * externally.  If not it will be reaped.  Of course the pool itself will
	 * not be killed until all pool threads are terminated.
	 * 
	 	 */
	public static WeakHashMap pools = new WeakHashMap();

	/**
	 * Convenience.  Same as <code> ThreadPool.get(null) </code> or can be
	 * used when only working with the default pool.
	 * @return ThreadPool
	 */
	public static ThreadPool get() {
		return get(null);
	}

	/**
	 * Requests a named thread pool.  If name == null a default thread pool will be granted.
	 * @param name
	 */
	public synchronized static ThreadPool get(String name) {
		ThreadPool pool = (ThreadPool) pools.get(name);
		if (pool == null) {
			pools.put(name, pool = new ThreadPool(name));
		}
		return pool;
	}

	/**
	 * Construct a default thread pool.
	 */
	public ThreadPool() {
		setFromConfig();
	}

	public ThreadPool(String name) {
		this.name = name;
		setFromConfig();
	}

	public final synchronized void shutdown() {
		minThreads = 0;
		// the shortest idle time that still ends a wait: wait(0) would never return
		maxIdleMillis = 1;
		notifyAll();
	}

	public final void setFromConfig() {
		FCSJProperties c = FCSJProperties.getConfigProps();
		try {
			if (c != null) {
				minThreads = c.getIntValue(FCSJProperties.PROP_MIN_THREADS, 1);
				maxThreads = c.getIntValue(FCSJProperties.PROP_MAX_THREADS, 5);
				maxIdleMillis =
					c.getIntValue(FCSJProperties.PROP_MAX_IDLE, 5000);

				if (c.getIntValue(FCSJProperties.PROP_LOG, 0)
					!= 0
					&& logChannel == null) {
					
						int filter = c.getIntValue(FCSJProperties.PROP_FILTER, 0);
						
						if(filter == 0 || (filter  & 0x20) != 0) {
							BasicLogMgr logger = c.getLog();
							logChannel = (logger != null ? logger.createLogChannel(NetConnection.decodeString("")): null); //$NON-NLS-1$
						}
					
				}
			}

		} catch (FCSJPropsException fce) {
		}
	}

	/**
	 * Clear all scheduled tasks and shutdown all threads in the pool.
	 * Allows all tasks scheduled to be run to complete.
	 */
	public final synchronized void halt() {
		tasks.clear();
		shutdown();
	}

	/**
	 * Construct a thread pool with the given limits.
	 * @param min minimum number of threads to keep in pool
	 * @param max maximum number of threads to create and use in the pool
	 * @param idle maximum time a pooled thread can be idle
	 */
	public ThreadPool(int min, int max, int idle) {
		minThreads = (min < 0 ? 0 : min);
		maxThreads = (max < minThreads ? 2 * minThreads : max);
		maxIdleMillis = (idle < 0 ? 100 : idle);
	}

	/**
	 * Add a task to the thread pool queue.  Notifies a worker thread if there
	 * is one idle waiting or creates a new thread delgating to the new work.
	 */
	public final synchronized void addTask(Runnable r) {
		tasks.add(r);
		if (logChannel != null) {
			logChannel.info(
				activeThreads
					+ NetConnection.decodeString("")
					+ idleThreads
					+ NetConnection.decodeString("")
					+ tasks.size()
					+ NetConnection.decodeString(""));
		}

		if (idleThreads > 0) {
			notify();
		} else if (activeThreads < maxThreads) {
			++activeThreads;
			(new PoolThread()).start();
		}

	}

	public final synchronized Stats getStats() {
		Stats stats = new Stats();
		stats.pending = tasks.size();
		stats.threads = activeThreads;
		return stats;
	}

	public static LogChannel getLogChannel() {
		return logChannel;
	}

	/**
	 * Simple <code>Thread</code> to dequeue and process <code>Runnable</code>
	 * tasks weaved and scheduled by <code>ThreadPool</code>.
	 * 
	 */
	class PoolThread extends Thread {

		public long lastActive;
		private final ThreadPool owner;

		public PoolThread() {
			if (name != null)
				setName(name);
			this.lastActive = System.currentTimeMillis();
			this.owner = ThreadPool.this;
		}

		public final void run() {

			Runnable r;
			try {
				while (true) {
					r = null;

					synchronized (owner) {
						if (owner.tasks.isEmpty()) {
							try {
								++owner.idleThreads;
								if (ThreadPool.getLogChannel() != null) {
									ThreadPool.getLogChannel().info(
										owner.activeThreads
											+ NetConnection.decodeString("")
											+ owner.idleThreads
											+ NetConnection.decodeString("")
											+ owner.tasks.size()
											+ NetConnection.decodeString(""));
								}

								if (owner.maxIdleMillis < 0) {
									owner.wait();
								} else {
									owner.wait(owner.maxIdleMillis);
								}
							} catch (InterruptedException e) {
							} finally {
								--owner.idleThreads;
							}
						}

						if (!owner.tasks.isEmpty()) {
							r = (Runnable) owner.tasks.remove(0);

						} else if (
							owner.activeThreads > owner.minThreads
								&& System.currentTimeMillis() - lastActive
									> owner.maxIdleMillis) {
							break;
						}

					}

					if (r != null) {
						if (ThreadPool.getLogChannel() != null) {
							ThreadPool.getLogChannel().info(
								owner.activeThreads
									+ NetConnection.decodeString("")
									+ owner.idleThreads
									+ NetConnection.decodeString("")
									+ owner.tasks.size()
									+ NetConnection.decodeString(""));
						}

						r.run();
						lastActive = System.currentTimeMillis();
					}

				}
			} catch (Throwable th) {
				th.printStackTrace();
			} finally {
				synchronized (owner) {
					--owner.activeThreads;
					if (ThreadPool.getLogChannel() != null) {
						ThreadPool.getLogChannel().info(
							owner.activeThreads
								+ NetConnection.decodeString("")
								+ owner.idleThreads
								+ NetConnection.decodeString("")
								+ owner.tasks.size()
								+ NetConnection.decodeString(""));
					}
				}
			}
		}
	}

	public static class Stats {
		public int pending = 0;
		public int threads = 0;
	}

}
