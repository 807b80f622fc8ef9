/*
 * Composes pipeline steps. Each helper returns a new step that runs the receiver first, then
 * passes its output to a function or to a second step.
 */
package app.core

/**
 * crossinline lets the lambda be captured inside the returned object.
 */
inline fun <T1, R1, R2> PipeLineStep<T1, R1>.continueWith(crossinline pipeLineJob: (R1) -> R2): PipeLineStep<T1, R2> {
    return object : PipeLineStep<T1, R2> {
        override fun process(input: T1): R2 {
            val result1 = this@continueWith.process(input)
            return pipeLineJob(result1)
        }
    }
}

inline fun <T1, R1, R2> PipeLineStep<T1, R1>.andThen(pipeLine2: PipeLineStep<R1, R2>): PipeLineStep<T1, R2> {
    return object : PipeLineStep<T1, R2> {
        override fun process(input: T1): R2 {
            val result1 = this@andThen.process(input)
            return pipeLine2.process(result1)
        }
    }
}
