package unnamed;

import kotlin.jvm.functions.Function2;

/** A suspend block with a receiver: invoke(receiver, continuation). */
public interface CoroutineBlock extends Function2 {
}
