// Stands in for Realm Java's Sort: the order of a sorted result.
package io.realm

enum class Sort { ASCENDING, DESCENDING }
