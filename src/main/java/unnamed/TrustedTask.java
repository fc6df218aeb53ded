package unnamed;

/** A task of the library's own, whose value can be read directly once it failed. */
public abstract class TrustedTask extends ListenableTask {
}
