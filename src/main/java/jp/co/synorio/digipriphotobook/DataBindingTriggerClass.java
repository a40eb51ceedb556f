package jp.co.synorio.digipriphotobook;

/**
 * This class is a trigger class to help DataBinding.
 */
public class DataBindingTriggerClass{

}
