/*
 * Base for units of work run by AppService's timer. The timer calls scheduleExecute, which by
 * default calls execute, and after each repeating run it reads getScheduleTime, where a nonzero
 * value replaces the configured interval.
 */
package com.zalteno.lib.service;

import com.zalteno.lib.model.ValueObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AppServiceLifeTask {

  static Map<String, TaskExeculator> _execuator_pool = new HashMap<String, TaskExeculator>();
  long _schedule_time = 0;

  /**
   * Returns one TaskExeculator per name, creating it on first request, so callers sharing a name
   * share one single-thread executor and their jobs run one after another.
   */
  static TaskExeculator getExecuator(String aName)
  {
    TaskExeculator execuator = _execuator_pool.get(aName);
    if(execuator == null)
    {
      execuator = new TaskExeculator();
      _execuator_pool.put(aName, execuator);
    }
    return execuator;
  }

  public abstract void execute(AppService aService, ValueObject aParams);

  public void scheduleExecute(AppService aService, ValueObject aParams)
  {
    execute(aService, aParams);
  }

  public void setScheduleTime(long aTime)
  {
    _schedule_time = aTime;
  }

  public long getScheduleTime()
  {
    return _schedule_time;
  }

  static class TaskExeculator
  {
    ExecutorService service = Executors.newFixedThreadPool(1);
    int count = 0;

    public TaskExeculator()
    {

    }
  }
}
