/*
 * Provides one shared Jackson YAML mapper and DataFile, which reads a YAML file into a typed
 * object and writes it back with optional comment lines above it.
 */
package com.ixrarex.worldlevels.config

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper
import com.fasterxml.jackson.module.kotlin.kotlinModule
import java.io.File

/**
 * Unknown keys are skipped on read and null properties are left out on write, so partial or older
 * files still load.
 */
private val mapper = YAMLMapper.builder()
    .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER)
    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    .defaultPropertyInclusion(JsonInclude.Value.construct(JsonInclude.Include.NON_NULL, null))
    .addModule(kotlinModule())
    .build()

/**
 * A YAML file read into and written from [T]; the schema and leading text are written as comments
 * above the YAML.
 */
class DataFile<T : Any>(private val type: Class<T>, val file: File) {
    lateinit var data: T
    var leadingText: String? = null
    var schema: String? = null

    fun exists() = file.exists()

    /** An empty file gives [default]. */
    fun load(default: T) {
        val tree = mapper.readTree(file)
        data = if (tree.isMissingNode) default else mapper.treeToValue(tree, type)
    }

    fun save(data: T) {
        this.data = data
        file.parentFile.mkdirs()
        // Each header entry becomes one '# ' line: a schema S and text T give '#
        // yaml-language-server: $schema=S', then '# T', then the YAML.
        val header = listOfNotNull(schema?.let { "yaml-language-server: \$schema=$it" }, leadingText)
        file.writeText(header.joinToString("") { "# $it\n" } + mapper.writeValueAsString(data))
    }
}
