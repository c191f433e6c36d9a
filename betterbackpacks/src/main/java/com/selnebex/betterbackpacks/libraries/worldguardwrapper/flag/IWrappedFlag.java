/*
 * Describes a flag by its name and an optional default value of the flag's value type T.
 */
package com.selnebex.betterbackpacks.libraries.worldguardwrapper.flag;

import java.util.Optional;

public interface IWrappedFlag<T> {

    String getName();
    Optional<T> getDefaultValue();

}
