package unnamed;

/** Produces the textures that stream entries carry. */
public interface TextureProducer {
}
