/*
 * Presenter base whose model and repository both come from RepositoryHolder.getRepository2().
 */
package com.cloud.anybuy.v2.base

import com.cloud.anybuy.v2.repository.RepositoryHolder
import com.cloud.anybuy.v2.repository.Repository
import com.jallalor.arch.framework.contract.LifecycleMarker
import com.jallalor.arch.framework.prestenter.MvxPresenter
import com.jallalor.arch.framework.view.LifecycleView

open class BasePresenterV2<V: LifecycleView> : MvxPresenter<V, LifecycleMarker>() {

    /**
     * The model is the repository, which implements LifecycleMarker.
     */
    override fun createModel(): LifecycleMarker {
        return RepositoryHolder.getRepository2()
    }

    /**
     * Also reads RepositoryHolder.getRepository2(), but typed as Repository for data calls; open
     * so subclasses can supply another.
     */
    protected open fun getRepository(): Repository {
        return RepositoryHolder.getRepository2()
    }

}
