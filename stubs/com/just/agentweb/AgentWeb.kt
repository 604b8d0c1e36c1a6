// Stand-in for AgentWeb (an AAR no registry here serves): the type alone, as the project only
// holds a reference to one.
package com.just.agentweb

class AgentWeb
