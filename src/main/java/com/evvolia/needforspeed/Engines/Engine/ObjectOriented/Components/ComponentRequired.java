package com.evvolia.needforspeed.Engines.Engine.ObjectOriented.Components;

import java.util.List;

/**
 * Default rules: any component may attach and is allowed, and nothing is required. Override these
 * methods to restrict that.
 */
@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "UnusedParameters"})
public class ComponentRequired {

	/**
	 * Determina se o compoente atual pode ser reproduzido junto com os componentes adicionados
	 * @param list A lista de handlers que seram associados ao componente
	 * @param resultList Lista de handlers adicionados
	 * @param callbacks A instancia para notificação
	 * @return Verdadeiro se pode associar o componente
	 */
	public boolean attach(List<Component> list,
	                            List<Component> resultList,
	                            RequireCallbacks callbacks){
		return true;
	}

	/**
	 * Determina se o component atual não e associado em um caso especifico
	 * @return Verdadeiro se pode associar o componente
	 */
	public boolean isAllowed(List<Component> list){
		return true;
	}

	/**
	 * Determina se devemos verificar atualizações do componente mesmo ao ser desabilitado
	 */
	public boolean require(){
		return false;
	}

	// The base class never reports a component as required.
	public boolean isRequired(Component component){
		return false;
	}

}
