package core.traction.util.task;

/** A task for a queue that runs higher priorities first. */
public interface Taskable extends Runnable {
	int getPriority();
}
