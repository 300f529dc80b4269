/*
 * Defines the contracts of a chain of processing steps. Each ProcessHandler receives a
 * ProcessContext and reports back through a ProcessCallback. A ProcessResult code of CONTINUE (0)
 * lets the chain move on, and the result and error fields carry its outcome.
 */
package com.kwai.network.core

/**
 * The one callback of a processing step: onComplete gives the step's result (in a chain, a
 * ProcessResult and an optional Runnable); onNext, onAppend and onFinish are optional.
 */
interface ProcessCallback<T, R> {
    fun onNext() {}
    fun onAppend(append: R) {}
    /**
     * onComplete is the only callback without a default, so every step must report its outcome
     * through it.
     */
    fun onComplete(context: T?, result: R?)
    fun onFinish() {}
}

/** A step of a ProcessChain. */
interface ProcessHandler<T, out R> {
    /**
     * Defaults to the runtime class's simple name, so each step is labelled by its concrete class
     * unless it overrides tag.
     */
    val tag: String get() = javaClass.simpleName
    fun process(context: ProcessContext, callback: ProcessCallback<ProcessResult, Runnable>)
}

/** A step's outcome: CONTINUE goes on to the next step; the chain's result and error ride on it. */
class ProcessResult(val code: Int, val message: String? = null) {
    var result: Any? = null
    var error: Throwable? = null

    companion object {
        const val CONTINUE = 0
    }
}

/**
 * The state starts as null until a step stores a ProcessResult in it.
 */
class ProcessContext(var state: ProcessResult? = null)

interface ProcessModel

interface ProcessRequest

/** Given to a ProcessChain, its steps leave the main thread. */
interface ProcessExecutor
