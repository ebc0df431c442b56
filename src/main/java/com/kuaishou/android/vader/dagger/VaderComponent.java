/*
 * Dagger builds it from ContextModule and VaderModule; @Singleton bindings, such as the database,
 * live as long as the component.
 */
package com.kuaishou.android.vader.dagger;

import com.kuaishou.android.vader.assembler.Assembler;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Vader's object graph; {@link #getAssembler()} is where logs go in.
 */
@Singleton
@Component(modules = {ContextModule.class, VaderModule.class})
public interface VaderComponent {
    Assembler getAssembler();
}
