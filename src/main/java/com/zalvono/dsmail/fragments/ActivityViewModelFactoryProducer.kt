/*
 * Returns the host activity's default ViewModel factory, so activity-scoped ViewModels are built
 * with the factory the activity itself would use.
 */
package com.zalvono.dsmail.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer(private val fragment: Fragment): () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
