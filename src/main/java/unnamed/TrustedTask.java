package unnamed;

/** A task of the library's own, whose value can be read directly once it failed. */
public class TrustedTask extends ListenableTask {
}
