package Lorvebex.ZXC;

/** UpdateService_Start under a second name, so that two downloads can run side by side. */
public class UpdateService_Second extends UpdateService_Start {
}
