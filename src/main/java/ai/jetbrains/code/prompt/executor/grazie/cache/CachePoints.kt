package ai.jetbrains.code.prompt.executor.grazie.cache

import ai.grazie.utils.attributes.Attributes
import ai.jetbrains.code.prompt.llm.LLMCapability
import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.params.CachePoint

/** These attributes with the cache [points], for a [model] that caches. */
public fun Attributes.withCachePoints(points: List<CachePoint>?, model: LLModel): Attributes =
    if (points == null || LLMCapability.Caching !in model.capabilities) this
    else this + Attributes.build { Attributes.Key<List<CachePoint>>("cache_points").valueOf(points) }
