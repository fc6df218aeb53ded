package unnamed;

/** What an export session exports. */
public class Job {
}
