package unnamed;

/** The muxer that the sample exporters write their output tracks to. */
public class yc0 {
}
