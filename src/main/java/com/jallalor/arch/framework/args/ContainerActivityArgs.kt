/*
 * Data holder wrapping a single fragment instance passed as an argument.
 */
package com.jallalor.arch.framework.args

import me.yokeyword.fragmentation.ISupportFragment

data class ContainerActivityArgs(
        val fragment: ISupportFragment
)
