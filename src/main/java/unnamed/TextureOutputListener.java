package unnamed;

/** Receives the frame processor's output textures instead of a surface. */
public interface TextureOutputListener {
}
