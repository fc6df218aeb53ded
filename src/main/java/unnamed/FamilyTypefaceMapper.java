package unnamed;

/** Maps the font family's name to its typeface. */
public interface FamilyTypefaceMapper {
}
