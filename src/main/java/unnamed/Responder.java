package unnamed;

/** The data of a media source event (what was loaded, of which type). */
public class Responder {
}
