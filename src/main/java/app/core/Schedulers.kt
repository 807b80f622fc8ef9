/*
 * Provides the shared main and I/O schedulers, each created lazily on first read through an
 * atomically held factory. overrideSchedulers installs new factories for both, and calling it
 * without arguments restores the default creators.
 */
package app.core

import bytekn.foundation.concurrent.lock.AtomicReference
import bytekn.foundation.concurrent.scheduler.Scheduler

private val mainSchedulerFactory: AtomicReference<Lazy<Scheduler>> =
    AtomicReference(lazy(::createMainScheduler))

private val ioSchedulerFactory: AtomicReference<Lazy<Scheduler>> =
    AtomicReference(lazy(::createIoScheduler))

fun overrideSchedulers(
    main: () -> Scheduler = ::createMainScheduler,
    io: () -> Scheduler = ::createIoScheduler
) {
    mainSchedulerFactory.set(lazy(main))
    ioSchedulerFactory.set(lazy(io))
}

val ioScheduler: Scheduler
    get() = ioSchedulerFactory.get().value

val mainScheduler: Scheduler
    get() = mainSchedulerFactory.get().value
